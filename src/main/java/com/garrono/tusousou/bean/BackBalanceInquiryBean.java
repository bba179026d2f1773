/*
 * Three amounts held as doubles: ssMoney, balance and percentage. A field that is never set reads
 * as 0.0, so a zero can't be told apart from a missing value.
 */
package com.garrono.tusousou.bean;

public class BackBalanceInquiryBean {
    private double ssMoney;
    private double balance;
    private double percentage;

    public double getSsMoney() {
        return ssMoney;
    }

    public void setSsMoney(double ssMoney) {
        this.ssMoney = ssMoney;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }
}
