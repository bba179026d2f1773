/*
 * Holds an int order type, which reads 0 until set, and a merchant user id string, each behind a
 * plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class GoTimeBean {
    private int orderType;
    private String merchantUserId;

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }
}
