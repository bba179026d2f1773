/*
 * Holds a userId and an orderCode, both as text, with plain getters and setters and no validation.
 */
package com.garrono.tusousou.bean;

public class GoCancelOrderBean {
    private String userId;
    private String orderCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
