/*
 * Wraps one list of activity entries, each holding a title, a url and two image strings.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackAllActivitysBean {
    private List<BackActivityBean> list;

    public List<BackActivityBean> getList() {
        return list;
    }

    public void setList(List<BackActivityBean> list) {
        this.list = list;
    }

    /**
     * Static, so an entry can be created without an outer BackAllActivitysBean instance; image and
     * smallImg are separate strings, and nothing here links them.
     */
    public static class BackActivityBean {
        private String title;
        private String url;
        private String image;
        private String smallImg;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getSmallImg() {
            return smallImg;
        }

        public void setSmallImg(String smallImg) {
            this.smallImg = smallImg;
        }
    }
}
