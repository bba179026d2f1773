/*
 * Holds a userId and an addressInfoId, both as text, each with a plain getter and setter and no
 * validation.
 */
package com.garrono.tusousou.bean;

public class GoDeleteAddressBookBean {
    private String userId;
    private String addressInfoId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAddressInfoId() {
        return addressInfoId;
    }

    public void setAddressInfoId(String addressInfoId) {
        this.addressInfoId = addressInfoId;
    }
}
