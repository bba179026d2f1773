/*
 * Carries a list of BackOnsaleDataBean items plus the members inherited from PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackOnsaleListBean extends PageCountBean {
    private List<BackOnsaleDataBean> list;

    public List<BackOnsaleDataBean> getList() {
        return list;
    }

    public void setList(List<BackOnsaleDataBean> list) {
        this.list = list;
    }
}
