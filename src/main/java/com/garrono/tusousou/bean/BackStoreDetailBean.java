/*
 * Holds a store's logo, address, phone, hours and picture as text, two int flags and a list of
 * LeftBean entries, each with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackStoreDetailBean {
    private String logoUrl;
    private String address;
    private String phone;
    private String shopHours;
    private String picture;
    /**
     * The two flags are ints, so they read 0 when never set and a caller cannot tell an unset flag
     * from an explicit 0; no range is enforced, so any int is accepted.
     */
    private int isCollect;
    private int isOrder;
    /**
     * Stored by reference and null until set, so callers check for null before iterating it.
     */
    private List<LeftBean> classifyList;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShopHours() {
        return shopHours;
    }

    public void setShopHours(String shopHours) {
        this.shopHours = shopHours;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public List<LeftBean> getClassifyList() {
        return classifyList;
    }

    public void setClassifyList(List<LeftBean> classifyList) {
        this.classifyList = classifyList;
    }
}
