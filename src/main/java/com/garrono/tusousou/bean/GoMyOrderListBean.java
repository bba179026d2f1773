/*
 * Holds a userId and an int orderKind on top of the members inherited from PageBean; orderKind
 * reads 0 until set.
 */
package com.garrono.tusousou.bean;

public class GoMyOrderListBean extends PageBean {
    private String userId;
    private int orderKind;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrderKind() {
        return orderKind;
    }

    public void setOrderKind(int orderKind) {
        this.orderKind = orderKind;
    }
}
