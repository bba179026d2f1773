/*
 * Holds a userId, an orderId and an isOrder value, all as text.
 */
package com.garrono.tusousou.bean;

public class GoCancelShopOrderBean {
    private String userId;
    private String orderId;
    /**
     * isOrder is a String here but an int in BackStoreDetailBean, so copying a value between them
     * needs a conversion.
     */
    private String isOrder;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(String isOrder) {
        this.isOrder = isOrder;
    }
}
