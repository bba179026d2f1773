/*
 * Gathers the values of one payment as plain properties: ids, remarks and sendTime as strings,
 * flags and method codes as ints, tip and ssbSum as doubles, and postAmount, amount and dkAmount
 * as strings.
 */
package com.garrono.tusousou.bean;

public class GoConfirmPaymentBean {
    private String orderId;
    /**
     * isDirectSend, isToday, tipType, paymentMethod and orderType are int codes rather than
     * booleans or enums, so a caller that never sets one sends 0 for it.
     */
    private int isDirectSend;
    /**
     * tip is a double while amount is a string, so a total needs the string parsed first; for
     * example tip 2.0 and amount "10" give 12.0 only after Double.parseDouble("10").
     */
    private double tip;
    private int tipType;
    private String remarks;
    private int paymentMethod;
    private String postAmount;
    private String amount;
    /**
     * ssbSum is a double and reads 0.0 until set.
     */
    private double ssbSum;
    private String dkAmount;
    private String cid;
    /**
     * sendTime is a free string set separately from isToday; the class does not check that the two
     * agree.
     */
    private String sendTime;
    private int isToday;
    private int orderType;

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getIsToday() {
        return isToday;
    }

    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }

    public int getIsDirectSend() {
        return isDirectSend;
    }

    public void setIsDirectSend(int isDirectSend) {
        this.isDirectSend = isDirectSend;
    }

    public int getTipType() {
        return tipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(String postAmount) {
        this.postAmount = postAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public double getSsbSum() {
        return ssbSum;
    }

    public void setSsbSum(double ssbSum) {
        this.ssbSum = ssbSum;
    }

    public String getDkAmount() {
        return dkAmount;
    }

    public void setDkAmount(String dkAmount) {
        this.dkAmount = dkAmount;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
