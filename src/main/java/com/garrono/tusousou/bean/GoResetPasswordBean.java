/*
 * Groups a user id, an auth code, a new password and an int password type, each behind a plain
 * getter and setter.
 */
package com.garrono.tusousou.bean;

public class GoResetPasswordBean {
    private String userId;
    private String authCode;
    /**
     * Kept as the plain text given, with no length or content check.
     */
    private String newPassword;
    /**
     * An int that reads 0 until set, with no range check.
     */
    private int passwordType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }
}
