/*
 * Holds a user id and a begin time and end time, all as strings, each with a plain getter and
 * setter.
 */
package com.garrono.tusousou.bean;

public class GoSaleTotalBean {
    private String userId;
    /**
     * The times are free strings. No format is parsed, and nothing checks that the begin time
     * comes before the end time.
     */
    private String beginTime;
    private String endTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
