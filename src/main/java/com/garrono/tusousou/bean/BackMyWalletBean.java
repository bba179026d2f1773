/*
 * Carries wallet figures as doubles plus two string fields, each exposed through a plain getter
 * and setter with no calculation between them.
 */
package com.garrono.tusousou.bean;

public class BackMyWalletBean {
    /**
     * All money and ratio fields are primitive doubles, so an unset one reads as 0.0; binary
     * floating point does not hold values like 0.1 exactly, so sums of them can drift by tiny
     * fractions.
     */
    private double balance;//余额
    private double saleMoney;//邀请总佣金
    private double ssMoney;
    private double percentage;//累计已获赠比例
    /**
     * rechargeRule and withdraw are free-text strings, null until set.
     */
    private String rechargeRule;
    private String withdraw;
    private double minimumAmount;

    public double getSsMoney() {
        return ssMoney;
    }

    public void setSsMoney(double ssMoney) {
        this.ssMoney = ssMoney;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(double saleMoney) {
        this.saleMoney = saleMoney;
    }

    public String getRechargeRule() {
        return rechargeRule;
    }

    public void setRechargeRule(String rechargeRule) {
        this.rechargeRule = rechargeRule;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public double getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(double minimumAmount) {
        this.minimumAmount = minimumAmount;
    }
}
