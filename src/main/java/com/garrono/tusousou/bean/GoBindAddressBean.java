/*
 * Holds a userId and an address, both as text, with plain getters and setters and no validation.
 */
package com.garrono.tusousou.bean;

public class GoBindAddressBean {
    private String userId;
    private String address;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
