/*
 * Wraps one user id string behind a getter and setter; it is null until set.
 */
package com.garrono.tusousou.bean;

public class GoUserIdBean {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
