/*
 * Describes one product line with an id, name, price, specification, picture, an int count and an
 * amount string. Lists of these are held by LeftBean.
 */
package com.garrono.tusousou.bean;

public class RightBean {
    private String productId;
    private String productName;
    private String productPrice;
    private String productSpec;
    private String picture;
    /**
     * An int that reads 0 until set; zero or negative counts are stored as given.
     */
    private int count;
    /**
     * Kept as a string and never computed from count and productPrice, so nothing here keeps the
     * three consistent.
     */
    private String amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
