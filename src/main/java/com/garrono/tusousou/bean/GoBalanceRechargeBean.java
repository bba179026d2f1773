/*
 * Holds a userId, a money amount and a rechargeType, all as text with no checks.
 */
package com.garrono.tusousou.bean;

public class GoBalanceRechargeBean {
    private String userId;
    /**
     * Being text, the amount keeps its exact decimal digits; an empty or non-numeric value is
     * accepted.
     */
    private String money;
    private String rechargeType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }
}
