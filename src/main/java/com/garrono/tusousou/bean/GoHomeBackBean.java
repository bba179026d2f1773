/*
 * Holds a userId and a cityName, both as text, with plain getters and setters and no validation.
 */
package com.garrono.tusousou.bean;

public class GoHomeBackBean {
    private String userId;
    private String cityName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
