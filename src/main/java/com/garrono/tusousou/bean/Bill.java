/*
 * Represents one entry in a money statement as eight string properties, each with a plain getter
 * and setter and no logic.
 */
package com.garrono.tusousou.bean;

public class Bill {
    private String id;//唯一标识
    /**
     * Held as a String, so the codes noted beside it must be compared as text, for example with
     * "1".equals(turnoverType), not with == on a number.
     */
    private String turnoverType;//类型(0-收入或1-支出)
    private String incExpType;//支出细类
    private String cashName;//微信零钱 微信用户   ...
    private String cashLogo;//图片路径
    /**
     * turnoverState is its own string, independent of turnoverType, and null until set.
     */
    private String turnoverState;
    private String createTime;//时间
    /**
     * The amount and its sign share one string, so a caller needing a number has to parse it with
     * the sign included; for example "-12.50" parses to -12.5.
     */
    private String withdrawMoney;//明细的金额含符号


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }



    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getCashLogo() {
        return cashLogo;
    }

    public void setCashLogo(String cashLogo) {
        this.cashLogo = cashLogo;
    }

    public String getCashName() {
        return cashName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public String getTurnoverState() {
        return turnoverState;
    }

    public void setTurnoverState(String turnoverState) {
        this.turnoverState = turnoverState;
    }
}
