/*
 * Holds a userId and two int selectors, userType and moneyType, on top of the members inherited
 * from PageBean.
 */
package com.garrono.tusousou.bean;

public class GoBillBean extends PageBean {
    private String userId;
    /**
     * Both ints read 0 until set, and any int value is accepted.
     */
    private int userType;
    private int moneyType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }
}
