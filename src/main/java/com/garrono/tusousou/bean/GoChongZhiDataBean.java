/*
 * Holds a userId, a cashKind, a cashAmount, a firmAddress and an orderId, all as text, with plain
 * getters and setters; each field is null until set.
 */
package com.garrono.tusousou.bean;

public class GoChongZhiDataBean {
    private String userId;
    private String cashKind;
    /**
     * The amount is text, so its digits pass through unchanged; nothing here checks that it
     * parses, is positive or matches cashKind.
     */
    private String cashAmount;
    private String firmAddress;
    private String orderId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCashKind() {
        return cashKind;
    }

    public void setCashKind(String cashKind) {
        this.cashKind = cashKind;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
    }

    public String getFirmAddress() {
        return firmAddress;
    }

    public void setFirmAddress(String firmAddress) {
        this.firmAddress = firmAddress;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
