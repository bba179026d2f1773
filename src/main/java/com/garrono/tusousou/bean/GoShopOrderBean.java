/*
 * Pairs a user id with the page number and size it inherits from PageBean.
 */
package com.garrono.tusousou.bean;

public class GoShopOrderBean extends PageBean {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
