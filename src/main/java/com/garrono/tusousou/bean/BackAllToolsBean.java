/*
 * Holds a list of tool entries, each with id, name, picture and description stored as strings.
 * AllVehicleMethodAdapter reads the name and picture of each entry to fill its rows.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackAllToolsBean {

    /**
     * id : 1
     * toolsName : 扭矩扳手最近
     */

    private List<UserToolsBean> list;

    public List<UserToolsBean> getList() {
        return list;
    }

    public void setList(List<UserToolsBean> list) {
        this.list = list;
    }

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing
     * BackAllToolsBean instance.
     */
    public class UserToolsBean {
        private String id;
        private String toolsName;
        /**
         * AllVehicleMethodAdapter passes this value to Glide's load unchanged.
         */
        private String toolsPic;
        private String describing;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToolsName() {
            return toolsName;
        }

        public void setToolsName(String toolsName) {
            this.toolsName = toolsName;
        }

        public String getToolsPic() {
            return toolsPic;
        }

        public void setToolsPic(String toolsPic) {
            this.toolsPic = toolsPic;
        }

        public String getDescribing() {
            return describing;
        }

        public void setDescribing(String describing) {
            this.describing = describing;
        }
    }
}
