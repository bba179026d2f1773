/*
 * Holds one address-book entry: a contact's name and phone, location and address text, and
 * coordinates. Latitude and longitude are kept as strings, so a caller has to parse them before
 * placing them on a map.
 */
package com.garrono.tusousou.bean;

public class AddressBook {
    /**
     * The entry's id is kept as text, and no format is checked here.
     */
    private String addressInfoId;
    private String userName;
    private String phone;
    private String location;
    private String address;
    private String longitude;
    private String latitude;

    public String getAddressInfoId() {
        return addressInfoId;
    }

    public void setAddressInfoId(String addressInfoId) {
        this.addressInfoId = addressInfoId;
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
