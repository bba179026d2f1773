/*
 * Holds one product's name, price and picture, all as strings. The price is not parsed, and each
 * field is null until set.
 */
package com.garrono.tusousou.bean;

public class SearchResult2 {
    private String productName;
    private String productPrice;
    private String picture;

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
