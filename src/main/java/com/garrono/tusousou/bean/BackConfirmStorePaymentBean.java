/*
 * Holds one value, an order code string, with its getter and setter.
 */
package com.garrono.tusousou.bean;

public class BackConfirmStorePaymentBean {
    private String orderCode;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
