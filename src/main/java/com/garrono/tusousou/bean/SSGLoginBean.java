/*
 * Holds a user id and an access token, both strings, each behind a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class SSGLoginBean {
    private String userId;
    /**
     * The token is stored and returned as given, with no expiry or format check.
     */
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
