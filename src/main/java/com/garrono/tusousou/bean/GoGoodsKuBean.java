/*
 * Holds an int productState and a userId on top of the members inherited from PageBean;
 * productState reads 0 until set.
 */
package com.garrono.tusousou.bean;

public class GoGoodsKuBean extends PageBean {
    private int productState;
    private String userId;

    public int getProductState() {
        return productState;
    }

    public void setProductState(int productState) {
        this.productState = productState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
