/*
 * Holds a userId and a payPassword as text, each with a plain getter and setter and no checks.
 */
package com.garrono.tusousou.bean;

public class GoCheckPayPasswordBean {
    private String userId;
    private String payPassword;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }
}
