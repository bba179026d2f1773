/*
 * Carries a single text field, pointTicket, through a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class VoucherBalanceBean {
    private String pointTicket;

    public String getPointTicket() {
        return pointTicket;
    }

    public void setPointTicket(String pointTicket) {
        this.pointTicket = pointTicket;
    }
}
