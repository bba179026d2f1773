/*
 * A mutable holder for a user id, an int turnover type, a turnover count string, a phone and an
 * int user type. Each field has a plain getter and setter with no validation.
 */
package com.garrono.tusousou.bean;

public class GoTransferAndPresentationBean {
    private String userId;
    /**
     * An int that reads 0 until set; no set of allowed values is enforced.
     */
    private int turnoverType;
    /**
     * Held as a string, so nothing here parses it, rounds it or rejects a negative or empty value.
     */
    private String ssTurnoverCount;
    private String phone;
    /**
     * Like turnoverType, an int that reads 0 when unset.
     */
    private int userType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTurnoverType() {
        return turnoverType;
    }

    public void setTurnoverType(int turnoverType) {
        this.turnoverType = turnoverType;
    }

    public String getSsTurnoverCount() {
        return ssTurnoverCount;
    }

    public void setSsTurnoverCount(String ssTurnoverCount) {
        this.ssTurnoverCount = ssTurnoverCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
