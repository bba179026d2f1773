/*
 * Holds a user id and a merchant id, both strings, each with a plain getter and setter and null
 * until set.
 */
package com.garrono.tusousou.bean;

public class GoStoreDetailBean {
    private String userId;
    private String merchantId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
