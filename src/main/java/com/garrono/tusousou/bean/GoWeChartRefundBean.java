/*
 * Holds two identifying numbers and two fee amounts for one refund, all as strings, each behind a
 * plain accessor.
 */
package com.garrono.tusousou.bean;

public class GoWeChartRefundBean {
    private String outTradeNo;
    private String outRefundNo;
    private String totalFee;
    /**
     * Both fees are strings, so nothing here checks that the refund fee is a number or that it
     * does not exceed the total fee.
     */
    private String refundFee;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }
}
