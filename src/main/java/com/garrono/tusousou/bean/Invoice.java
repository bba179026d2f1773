/*
 * Wraps a single order id string behind a getter and setter; it is null until set.
 */
package com.garrono.tusousou.bean;

public class Invoice {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
