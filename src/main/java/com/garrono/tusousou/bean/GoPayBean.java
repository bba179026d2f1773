/*
 * Holds three strings for one payment, each with a plain getter and setter. The fee is a string,
 * so no arithmetic, rounding or format check happens in this class.
 */
package com.garrono.tusousou.bean;

public class GoPayBean {
    private String body;
    private String outTradeNo;
    private String totalFee;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
