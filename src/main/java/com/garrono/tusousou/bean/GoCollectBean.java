/*
 * Holds a userId, a merchantId and an int isValid flag.
 */
package com.garrono.tusousou.bean;

public class GoCollectBean {
    private String userId;
    private String merchantId;
    /**
     * An int, so it reads 0 when never set and cannot be told apart from an explicit 0; no check
     * limits its range.
     */
    private int isValid;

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

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }
}
