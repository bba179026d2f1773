/*
 * Holds five text values for a refund, two trade numbers, an amount, a reason and a request
 * number, each with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class GoAlipyRefundBean {
    private String outTradeNo;
    private String tradeNo;
    /**
     * The amount is a String, so its exact text, including any decimal places, reaches whoever
     * reads it, and nothing here checks that it is a number or positive.
     */
    private String refundAmount;
    private String refundReason;
    private String outRequestNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public String getOutRequestNo() {
        return outRequestNo;
    }

    public void setOutRequestNo(String outRequestNo) {
        this.outRequestNo = outRequestNo;
    }
}
