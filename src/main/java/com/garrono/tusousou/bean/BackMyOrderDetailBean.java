/*
 * Holds the details of one order as a flat set of properties, each read and written through its
 * own getter and setter with no logic of its own. Money and time values are kept as strings and
 * handed back exactly as stored, while the three eval scores are plain ints. One list of RightBean
 * items is shared by two pairs of accessors, so either pair reads or replaces the same list.
 * Nothing is validated, so a property never set reads as null, or as 0 for the ints.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackMyOrderDetailBean {
    /**
     * Order, merchant and contact fields are plain strings with no format or length enforced; an
     * unset one stays null.
     */
    private String orderCode;
    private String arriveTime;
    private String remarks;
    private String merName;
    private String merPhone;
    private String cname;
    private String merAddress;
    private String paymentMethod;
    /**
     * directSendAmount, tip, dkAmount, amount, cdkAmount and postAmount are all strings, so a
     * caller that adds or compares them must parse them first; a null or non-numeric value passes
     * through unchanged.
     */
    private String directSendAmount;
    /**
     * tipType and paymentMethod are Strings here, while GoConfirmPaymentBean holds them as ints,
     * so moving a value between the two beans needs a conversion.
     */
    private String tipType;
    private String tip;
    private String dkAmount;
    private String amount;
    private String cdkAmount;
    private String disToolsName;
    /**
     * sendTime, postTime and placeOrderTime are three separate strings; none is derived from
     * another, so each must be set on its own.
     */
    private String sendTime;
    private String postTime;//寄件时间
    private String placeOrderTime;//下单时间
    /**
     * The three eval scores are primitive ints, so an order that was never given one reads as 0
     * rather than null, and 0 cannot be told apart from unset.
     */
    private int evalSpeed;
    private int evalServer;
    private int evalClear;
    /**
     * The sendUser fields and the edSendUser fields below are independent groups; setting one
     * group leaves the other untouched.
     */
    private String sendUserId;
    private String sendUserName;
    private String sendUserPhone;
    /**
     * Backing field for both getProduct/setProduct and getProductList/setProductList.
     */
    private List<RightBean> productList;
    /**
     * Three coordinate pairs, Post, Shou and Ji, are kept as strings and must be parsed before any
     * numeric use; nothing keeps a pair complete, so one half can be set while the other stays
     * null.
     */
    private String longitudePost;
    private String latitudePost;
    private String longitudeShou;
    private String latitudeShou;
    private String longitudeJi;
    private String latitudeJi;
    private String postAmount;
    private String edSendUserName;
    private String edSendUserIphone;
    private String edSendUserAddress;



    public String getPlaceOrderTime() {
        return placeOrderTime;
    }

    public void setPlaceOrderTime(String placeOrderTime) {
        this.placeOrderTime = placeOrderTime;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getSendUserPhone() {
        return sendUserPhone;
    }

    public void setSendUserPhone(String sendUserPhone) {
        this.sendUserPhone = sendUserPhone;
    }

    public String getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(String postAmount) {
        this.postAmount = postAmount;
    }

    public String getEdSendUserName() {
        return edSendUserName;
    }

    public void setEdSendUserName(String edSendUserName) {
        this.edSendUserName = edSendUserName;
    }

    public String getEdSendUserIphone() {
        return edSendUserIphone;
    }

    public void setEdSendUserIphone(String edSendUserIphone) {
        this.edSendUserIphone = edSendUserIphone;
    }

    public String getEdSendUserAddress() {
        return edSendUserAddress;
    }

    public void setEdSendUserAddress(String edSendUserAddress) {
        this.edSendUserAddress = edSendUserAddress;
    }

    /**
     * Alias of getProductList: both return the same productList field, so under JavaBeans naming
     * the list appears as two properties, product and productList.
     */
    public List<RightBean> getProduct() {
        return productList;
    }

    /**
     * Alias of setProductList, so whichever setter runs last decides what both getters return; for
     * example setProductList(a) then setProduct(b) leaves getProductList() returning b.
     */
    public void setProduct(List<RightBean> productList) {
        this.productList = productList;
    }

    public List<RightBean> getProductList() {
        return productList;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits the caller makes to that
     * list show through both getters.
     */
    public void setProductList(List<RightBean> productList) {
        this.productList = productList;
    }

    public String getLongitudePost() {
        return longitudePost;
    }

    public void setLongitudePost(String longitudePost) {
        this.longitudePost = longitudePost;
    }

    public String getLatitudePost() {
        return latitudePost;
    }

    public void setLatitudePost(String latitudePost) {
        this.latitudePost = latitudePost;
    }

    public String getLongitudeShou() {
        return longitudeShou;
    }

    public void setLongitudeShou(String longitudeShou) {
        this.longitudeShou = longitudeShou;
    }

    public String getLatitudeShou() {
        return latitudeShou;
    }

    public void setLatitudeShou(String latitudeShou) {
        this.latitudeShou = latitudeShou;
    }

    public String getLongitudeJi() {
        return longitudeJi;
    }

    public void setLongitudeJi(String longitudeJi) {
        this.longitudeJi = longitudeJi;
    }

    public String getLatitudeJi() {
        return latitudeJi;
    }

    public void setLatitudeJi(String latitudeJi) {
        this.latitudeJi = latitudeJi;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getMerName() {
        return merName;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public String getMerPhone() {
        return merPhone;
    }

    public void setMerPhone(String merPhone) {
        this.merPhone = merPhone;
    }

    public String getMerAddress() {
        return merAddress;
    }

    public void setMerAddress(String merAddress) {
        this.merAddress = merAddress;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getDirectSendAmount() {
        return directSendAmount;
    }

    public void setDirectSendAmount(String directSendAmount) {
        this.directSendAmount = directSendAmount;
    }

    public String getTipType() {
        return tipType;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getDkAmount() {
        return dkAmount;
    }

    public void setDkAmount(String dkAmount) {
        this.dkAmount = dkAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getEvalSpeed() {
        return evalSpeed;
    }

    public void setEvalSpeed(int evalSpeed) {
        this.evalSpeed = evalSpeed;
    }

    public int getEvalServer() {
        return evalServer;
    }

    public void setEvalServer(int evalServer) {
        this.evalServer = evalServer;
    }

    public int getEvalClear() {
        return evalClear;
    }

    public void setEvalClear(int evalClear) {
        this.evalClear = evalClear;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCdkAmount() {
        return cdkAmount;
    }

    public void setCdkAmount(String cdkAmount) {
        this.cdkAmount = cdkAmount;
    }

    public String getDisToolsName() {
        return disToolsName;
    }

    public void setDisToolsName(String disToolsName) {
        this.disToolsName = disToolsName;
    }
}
