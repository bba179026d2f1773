/*
 * Describes one product with six strings: id, name, type, price, a further product field and a
 * picture. Each string has a plain getter and setter and is null until set.
 */
package com.garrono.tusousou.bean;

public class GoodsMessage {
    private String productId;
    private String productName;
    private String productType;
    /**
     * The price is a string, so no numeric parsing, rounding or currency handling happens here.
     */
    private String productPrice;
    /**
     * The accessors keep this name as getProductPum and setProductPum.
     */
    private String productPum;
    /**
     * Stored as whatever string is given, with no check of its form.
     */
    private String picture;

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

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductPum() {
        return productPum;
    }

    public void setProductPum(String productPum) {
        this.productPum = productPum;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
