/*
 * Holds an id, a user id, a product type and an order number, all strings, each behind a plain
 * getter and setter with no checks.
 */
package com.garrono.tusousou.bean;

public class GoodsKindList {
    private String id;
    private String userId;
    /**
     * The accessor names repeat this spelling as getProductTpye and setProductTpye, so callers
     * must use that spelling.
     */
    private String productTpye;
    private String orderNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductTpye() {
        return productTpye;
    }

    public void setProductTpye(String productTpye) {
        this.productTpye = productTpye;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
