/*
 * Represents one order as listed, with seven strings: id, code, creation time, product price,
 * amount, pay method and order state. Each has a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class ShopOrderList {
    private String id;
    private String orderCode;
    private String createTime;
    /**
     * Price and amount are both strings, so no arithmetic or consistency check between them
     * happens here.
     */
    private String productPrice;
    private String amount;
    /**
     * A free string, so the accepted values are not limited here.
     */
    private String payMethod;
    /**
     * A String, as in MessageList, with no check of the value.
     */
    private String orderState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }
}
