/*
 * Holds an order's id, its code, two double amounts and a string named instance, each with a plain
 * getter and setter.
 */
package com.garrono.tusousou.bean;

public class BackOrderBean {
    private String orderId;
    private String orderCode;
    /**
     * Both numeric fields are double, so they read 0.0 when never set and carry binary
     * floating-point rounding; a value such as 0.1 is not stored exactly, so round it before
     * showing or comparing it.
     */
    private double orderCount;
    private double directSendMoney;
    private String instance;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public double getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(double orderCount) {
        this.orderCount = orderCount;
    }

    public double getDirectSendMoney() {
        return directSendMoney;
    }

    public void setDirectSendMoney(double directSendMoney) {
        this.directSendMoney = directSendMoney;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }
}
