/*
 * Collects the data for one store order as plain properties, grouped by the comments into address,
 * payment, delivery and item sections. Several accessors use names that differ from their fields:
 * getName/setName, getPhone/setPhone, getDeductionSousou/setDeductionSousou and
 * getOrderList/setOrderList back addressName, addressPhone, ssbSum and list. Under JavaBeans
 * naming the exposed property names follow the accessors, not the fields, so renaming either side
 * changes what callers see.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class GoConfirmStorePaymentBean {
    //地址信息
    private String addressName;
    private String addressPhone;
    private String addressLocation;
    /**
     * Coordinates are strings, unlike postAmount and deductionMoney which are doubles; they must
     * be parsed before any numeric use, and null passes through unchanged.
     */
    private String longitude;
    private String latitude;

    //商家用户id
    private String merchantUserId;
    private String userId;
    /**
     * paymentMethod is an int code that reads 0 until set.
     */
    private int paymentMethod;


    //————————————————————————————————————支付信息——————————————————————————————
    private String amount;
    /**
     * dkAmount is a string but ssbSum beside it is a double, so the two cannot be combined without
     * converting one of them.
     */
    private String dkAmount;
    private double ssbSum;

    //是否指定自己配送
    private int isDirectSend;
    //配送员配送的时间是否是当天
    private int isToday;
    //配送员指定配送的时间
    private String sendTime;

    // 配送员可否过来取货的价格
    private double postAmount;
    //可以抵扣的金额
    private double deductionMoney;

    //————————————————————————————————————物品信息——————————————————————————————

    private List<RightBean> list;
    //备注
    private String remarks;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getIsToday() {
        return isToday;
    }

    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }

    public int getIsDirectSend() {
        return isDirectSend;
    }

    public void setIsDirectSend(int isDirectSend) {
        this.isDirectSend = isDirectSend;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public double getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(double postAmount) {
        this.postAmount = postAmount;
    }

    /**
     * Reads ssbSum; there is no getSsbSum, so this pair of accessors is the only route to that
     * field.
     */
    public double getDeductionSousou() {
        return ssbSum;
    }

    public void setDeductionSousou(double ssbSum) {
        this.ssbSum = ssbSum;
    }

    public double getDeductionMoney() {
        return deductionMoney;
    }

    public void setDeductionMoney(double deductionMoney) {
        this.deductionMoney = deductionMoney;
    }

    /**
     * Returns addressName; setName writes that same field.
     */
    public String getName() {
        return addressName;
    }

    public void setName(String addressName) {
        this.addressName = addressName;
    }

    public String getPhone() {
        return addressPhone;
    }

    public void setPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public String getAddressLocation() {
        return addressLocation;
    }

    public void setAddressLocation(String addressLocation) {
        this.addressLocation = addressLocation;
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

    /**
     * Returns the same RightBean list reference given to setOrderList, null until set.
     */
    public List<RightBean> getOrderList() {
        return list;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list change what getOrderList
     * returns.
     */
    public void setOrderList(List<RightBean> list) {
        this.list = list;
    }

    public String getDkAmount() {
        return dkAmount;
    }

    public void setDkAmount(String dkAmount) {
        this.dkAmount = dkAmount;
    }
}
