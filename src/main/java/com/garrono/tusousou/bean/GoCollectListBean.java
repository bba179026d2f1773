/*
 * Holds a userId on top of the members inherited from PageBean.
 */
package com.garrono.tusousou.bean;

public class GoCollectListBean extends PageBean {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
