/*
 * A mutable record of one order as listed, with codes, payment fields, an amount, a postage amount
 * and sender and recipient details. Each field is stored as given through its own getter and
 * setter. amount is the only double among them, while every other field is a String, so an unset
 * amount reads 0.0 and the others read null.
 */
package com.garrono.tusousou.bean;

public class MyOrderList {
    private String id;
    private String orderCode;
    /**
     * A String here, whereas GoOrderBean keeps orderType as an int, so passing a value between the
     * two needs an explicit conversion.
     */
    private String orderType;
    private String payType;
    private String payState;
    /**
     * A double, so sums of amounts can pick up binary floating-point rounding; for example, 0.1 +
     * 0.2 gives 0.30000000000000004.
     */
    private double amount;
    /**
     * Unlike amount this is a String, so the two cannot be added without parsing, and nothing here
     * does it.
     */
    private String postAmount;
    private String senderName;
    private String senderPhone;
    /**
     * The sender details and recipient details are independent strings; nothing links an address
     * to its name or phone.
     */
    private String mailingAddress;
    private String addressName;
    private String addressPhone;
    private String consigneeAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(String postAmount) {
        this.postAmount = postAmount;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }
}
