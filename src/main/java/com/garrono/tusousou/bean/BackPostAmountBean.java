/*
 * Pairs a postAmount, a double that reads 0.0 until set, with a String instance field; both are
 * plain getter and setter properties.
 */
package com.garrono.tusousou.bean;

public class BackPostAmountBean {
    private double postAmount;
    private String instance;

    public double getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(double postAmount) {
        this.postAmount = postAmount;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }
}
