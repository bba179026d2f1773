/*
 * Wraps a single product info id string behind a getter and setter; it is null until set.
 */
package com.garrono.tusousou.bean;

public class GoProductIdBean {
    private String productInfoId;

    public String getProductInfoId() {
        return productInfoId;
    }

    public void setProductInfoId(String productInfoId) {
        this.productInfoId = productInfoId;
    }
}
