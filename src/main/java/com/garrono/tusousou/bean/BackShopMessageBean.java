/*
 * Holds a shop's details as text, among them its name, phone, address, coordinates, hours, logo,
 * picture and city, together with two type codes, their names and two lists of TypeList entries.
 * Each field is read and written through its own getter and setter with no checks, so nothing ties
 * a code to its name or to the lists.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackShopMessageBean {
    private String name;
    private String phone;
    private String address;
    /**
     * Coordinates are Strings, so a caller must parse them before any distance or map arithmetic,
     * and a value that is not numeric fails only at that point.
     */
    private String lng;
    private String lat;
    private String shopTime;
    /**
     * Each type code sits next to its name in a separate field; setting one leaves the other
     * unchanged, so the pair can fall out of step.
     */
    private String firstType;
    private String firstTypeName;
    private String secondType;
    private String secondTypeName;
    private String logoUrl;
    private String picture;
    private String cityName;
    /**
     * Both lists are stored by reference, so later changes to the list a caller passed in show
     * through the getters; they stay null until set.
     */
    private List<TypeList> firstTypeList;
    private List<TypeList> secondTypeList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getShopTime() {
        return shopTime;
    }

    public void setShopTime(String shopTime) {
        this.shopTime = shopTime;
    }

    public String getFirstType() {
        return firstType;
    }

    public void setFirstType(String firstType) {
        this.firstType = firstType;
    }

    public String getFirstTypeName() {
        return firstTypeName;
    }

    public void setFirstTypeName(String firstTypeName) {
        this.firstTypeName = firstTypeName;
    }

    public String getSecondType() {
        return secondType;
    }

    public void setSecondType(String secondType) {
        this.secondType = secondType;
    }

    public String getSecondTypeName() {
        return secondTypeName;
    }

    public void setSecondTypeName(String secondTypeName) {
        this.secondTypeName = secondTypeName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<TypeList> getFirstTypeList() {
        return firstTypeList;
    }

    public void setFirstTypeList(List<TypeList> firstTypeList) {
        this.firstTypeList = firstTypeList;
    }

    public List<TypeList> getSecondTypeList() {
        return secondTypeList;
    }

    public void setSecondTypeList(List<TypeList> secondTypeList) {
        this.secondTypeList = secondTypeList;
    }
}
