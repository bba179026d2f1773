/*
 * Holds a phoneNum and a userType as text; kept as a String, the phone number keeps any leading
 * zero or plus sign.
 */
package com.garrono.tusousou.bean;

public class GoCodeBean {
    private String phoneNum;
    private String userType;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
