/*
 * Holds a userId and an mssType, both as text, on top of the members inherited from PageBean;
 * either stays null until set.
 */
package com.garrono.tusousou.bean;

public class GoMessageListBean extends PageBean {
    private String userId;
    private String mssType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMssType() {
        return mssType;
    }

    public void setMssType(String mssType) {
        this.mssType = mssType;
    }
}
