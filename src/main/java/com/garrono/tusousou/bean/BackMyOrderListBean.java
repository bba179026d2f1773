/*
 * Carries a list of MyOrderList entries plus the members inherited from PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackMyOrderListBean extends PageCountBean {
    private List<MyOrderList> orderList;

    public List<MyOrderList> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<MyOrderList> orderList) {
        this.orderList = orderList;
    }
}
