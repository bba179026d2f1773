/*
 * A mutable holder for one saved address: the owner's user id, two address strings, a contact name
 * and phone, an int type and a coordinate pair. Each field has a plain getter and setter that
 * stores the value as given. Unset strings read null, and the unset type reads 0.
 */
package com.garrono.tusousou.bean;

public class GoSaveAddressBean {
    private String userId;
    /**
     * location and address are two independent strings; nothing here derives one from the other or
     * keeps them in step.
     */
    private String location;
    private String address;
    private String userName;
    private String phone;
    /**
     * An int, so it reads 0 until set, and no range of values is checked.
     */
    private int type;
    /**
     * The coordinates are strings and are stored unparsed, so an empty or non-numeric value passes
     * through unchanged.
     */
    private String longitude;
    private String latitude;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
