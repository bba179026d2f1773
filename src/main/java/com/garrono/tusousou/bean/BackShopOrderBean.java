/*
 * Carries a list of ShopOrderList entries named orderList, plus the members inherited from
 * PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackShopOrderBean extends PageCountBean {
    private List<ShopOrderList> orderList;

    public List<ShopOrderList> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<ShopOrderList> orderList) {
        this.orderList = orderList;
    }
}
