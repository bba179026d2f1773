/*
 * Holds one message id string, mssId, null until set.
 */
package com.garrono.tusousou.bean;

public class GoMessageDetailBean {
    private String mssId;

    public String getMssId() {
        return mssId;
    }

    public void setMssId(String mssId) {
        this.mssId = mssId;
    }
}
