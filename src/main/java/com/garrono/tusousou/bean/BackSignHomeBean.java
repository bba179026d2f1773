/*
 * Holds sign-in data as plain properties: a string flag, int counters and lottery numbers, a
 * string array of rules, a url, a double amount and an int isAuthentic, all stored and returned
 * with no logic between them.
 */
package com.garrono.tusousou.bean;

public class BackSignHomeBean {
    /**
     * isSign is a String while isAuthentic is an int, so callers test the first by string value
     * and the second by number.
     */
    private String isSign;
    private int sumSign;
    private int continuousSign;
    /**
     * The setter keeps the caller's array itself and the getter hands out that same array, so an
     * edit made through either side is seen by both; it is null until set.
     */
    private String[] signRule;
    private String url;
    private int lotteryNmber;
    private double ssAmount;
    private int mfLotteryNmber;
    private int isAuthentic;

    public int getIsAuthentic() {
        return isAuthentic;
    }

    public void setIsAuthentic(int isAuthentic) {
        this.isAuthentic = isAuthentic;
    }

    public int getMfLotteryNmber() {
        return mfLotteryNmber;
    }

    public void setMfLotteryNmber(int mfLotteryNmber) {
        this.mfLotteryNmber = mfLotteryNmber;
    }

    public double getSsAmount() {
        return ssAmount;
    }

    public void setSsAmount(double ssAmount) {
        this.ssAmount = ssAmount;
    }

    public int getLotteryNmber() {
        return lotteryNmber;
    }

    public void setLotteryNmber(int lotteryNmber) {
        this.lotteryNmber = lotteryNmber;
    }

    public int getContinuousSign() {
        return continuousSign;
    }

    public void setContinuousSign(int continuousSign) {
        this.continuousSign = continuousSign;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public int getSumSign() {
        return sumSign;
    }

    public void setSumSign(int sumSign) {
        this.sumSign = sumSign;
    }

    public String[] getSignRule() {
        return signRule;
    }

    public void setSignRule(String[] signRule) {
        this.signRule = signRule;
    }
}
