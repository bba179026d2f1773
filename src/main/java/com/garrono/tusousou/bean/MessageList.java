/*
 * Holds one message's id, title, text, push time, order id and order state, all as strings, each
 * with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class MessageList {
    private String id;
    private String title;
    /**
     * The message text is stored as given, with no length limit.
     */
    private String context;
    private String pushTime;
    private String orderId;
    /**
     * A string, so state values are neither parsed nor restricted here, and the push time is not
     * parsed as a date.
     */
    private String orderState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }
}
