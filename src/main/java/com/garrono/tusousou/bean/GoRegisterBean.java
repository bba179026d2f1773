/*
 * Groups four strings and one int user type, each behind a plain getter and setter that performs
 * no checks.
 */
package com.garrono.tusousou.bean;

public class GoRegisterBean {
    private String phone;
    /**
     * Stored as the plain text passed in; nothing in this class hashes, masks or validates it.
     */
    private String passWord;
    private String invitationCode;
    private String authCode;
    /**
     * An int, so an unset user type reads 0, and no accepted range is enforced.
     */
    private int userType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
