/*
 * A mutable holder for one order's data: a user id, an order type, two coordinate pairs, sender
 * and address contact details, a goods type, a weight and a tool id and name. Every field is
 * private and reached only through its own getter and setter. The setters store each value exactly
 * as given, with no check or conversion, so an unset string field reads null and an unset int
 * field reads 0.
 */
package com.garrono.tusousou.bean;

public class GoOrderBean {
    private String userId;
    /**
     * An int, so an unset order type reads 0, and no range of accepted values is enforced here.
     */
    private int orderType;
    /**
     * Coordinates are kept as strings, so nothing here parses them or checks that they are numbers
     * in a valid range. The _ji and _shou pairs are stored separately, and this class never
     * relates one pair to the other.
     */
    private String longitude_ji;
    private String latitude_ji;
    private String longitude_shou;
    private String latitude_shou;
    private String senderName;
    private String senderPhone;
    private String senderLocation;
    private String addressName;
    private String addressPhone;
    private String addressLocation;
    /**
     * Like orderType, an int that reads 0 when unset and has no range check.
     */
    private int commoditiesType;
    /**
     * Held as a whole int, so a zero or negative weight is stored as given.
     */
    private int weight;
    /**
     * The id and the name are set separately, so nothing here keeps them consistent with each
     * other.
     */
    private String toolsId;
    private String toolsName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getLongitude_ji() {
        return longitude_ji;
    }

    public void setLongitude_ji(String longitude_ji) {
        this.longitude_ji = longitude_ji;
    }

    public String getLatitude_ji() {
        return latitude_ji;
    }

    public void setLatitude_ji(String latitude_ji) {
        this.latitude_ji = latitude_ji;
    }

    public String getLongitude_shou() {
        return longitude_shou;
    }

    public void setLongitude_shou(String longitude_shou) {
        this.longitude_shou = longitude_shou;
    }

    public String getLatitude_shou() {
        return latitude_shou;
    }

    public void setLatitude_shou(String latitude_shou) {
        this.latitude_shou = latitude_shou;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getSenderLocation() {
        return senderLocation;
    }

    public void setSenderLocation(String senderLocation) {
        this.senderLocation = senderLocation;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public String getAddressLocation() {
        return addressLocation;
    }

    public void setAddressLocation(String addressLocation) {
        this.addressLocation = addressLocation;
    }

    public int getCommoditiesType() {
        return commoditiesType;
    }

    public void setCommoditiesType(int commoditiesType) {
        this.commoditiesType = commoditiesType;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getToolsId() {
        return toolsId;
    }

    public void setToolsId(String toolsId) {
        this.toolsId = toolsId;
    }

    public String getToolsName() {
        return toolsName;
    }

    public void setToolsName(String toolsName) {
        this.toolsName = toolsName;
    }
}
