/*
 * Holds one list of BackGetOnsaleDataBean items behind a getter and setter. The list is null until
 * setList is called.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackGetOnsaleListBean {

    /**
     * cashKind : null
     * payMoney : 0.02
     * getMoney : 2
     */

    private List<BackGetOnsaleDataBean> list;

    public List<BackGetOnsaleDataBean> getList() {
        return list;
    }

    public void setList(List<BackGetOnsaleDataBean> list) {
        this.list = list;
    }

}
