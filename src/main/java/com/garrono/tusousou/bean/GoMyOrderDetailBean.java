/*
 * Holds an orderId, exposed through accessors named getOrderCode and setOrderCode.
 */
package com.garrono.tusousou.bean;

public class GoMyOrderDetailBean {
    private String orderId;

    public String getOrderCode() {
        return orderId;
    }

    public void setOrderCode(String orderId) {
        this.orderId = orderId;
    }
}
