/*
 * Eight string fields with getters and setters. Even the fields named for times and sums are kept
 * as text, so callers must parse them and decide what an absent value means.
 */
package com.garrono.tusousou.bean;

public class BackGetOnsaleDataBean {
    /**
     * A String, not an enum or a number, so any check against it compares text.
     */
    private String type;
    private String csum;
    private String cname;
    private String validArea;
    private String couDesc;
    private String longTime;
    private String beginTime;
    private String endTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCsum() {
        return csum;
    }

    public void setCsum(String csum) {
        this.csum = csum;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getValidArea() {
        return validArea;
    }

    public void setValidArea(String validArea) {
        this.validArea = validArea;
    }

    public String getCouDesc() {
        return couDesc;
    }

    public void setCouDesc(String couDesc) {
        this.couDesc = couDesc;
    }

    public String getLongTime() {
        return longTime;
    }

    public void setLongTime(String longTime) {
        this.longTime = longTime;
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
