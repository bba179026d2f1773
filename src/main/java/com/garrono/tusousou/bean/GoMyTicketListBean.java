/*
 * Holds a userId and an orderId, both as text, on top of the members inherited from PageBean;
 * either stays null until set.
 */
package com.garrono.tusousou.bean;

public class GoMyTicketListBean extends PageBean {
    private String userId;
    private String orderId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
