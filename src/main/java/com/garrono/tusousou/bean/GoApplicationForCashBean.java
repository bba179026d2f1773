/*
 * Carries a userId string and a withdrawMethod int; withdrawMethod reads 0 when never set, so 0
 * cannot be told apart from unset.
 */
package com.garrono.tusousou.bean;

public class GoApplicationForCashBean {
    private int withdrawMethod;
    private String userId ;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getWithdrawMethod() {
        return withdrawMethod;
    }

    public void setWithdrawMethod(int withdrawMethod) {
        this.withdrawMethod = withdrawMethod;
    }
}
