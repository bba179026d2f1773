/*
 * Describes one voucher entry as five string properties with plain accessors; no field is parsed
 * or checked.
 */
package com.garrono.tusousou.bean;

public class BackVoucherBean {
    /**
     * ticket holds an amount but as a String, so it must be parsed before any arithmetic, and a
     * null or non-numeric value comes back unchanged.
     */
    private String  ticket;//优惠券的金额
    private String turnoverType;//类型(0-收入或1-支出)
    /**
     * incExpType is a separate string beside turnoverType; setting one does not change the other.
     */
    private String incExpType;
    private String createDate;
    private String  turnoverDetail;//订单 xxxxxx


    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTurnoverType() {
        return turnoverType;
    }

    public void setTurnoverType(String turnoverType) {
        this.turnoverType = turnoverType;
    }

    public String getIncExpType() {
        return incExpType;
    }

    public void setIncExpType(String incExpType) {
        this.incExpType = incExpType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTurnoverDetail() {
        return turnoverDetail;
    }

    public void setTurnoverDetail(String turnoverDetail) {
        this.turnoverDetail = turnoverDetail;
    }
}
