/*
 * Carries a user id, a merchant user id and one coordinate pair, all as strings, each read and
 * written through a plain accessor.
 */
package com.garrono.tusousou.bean;

public class GoPostAmountBean {
    private String userId;
    private String merchantUserId;
    /**
     * Longitude and latitude are stored unparsed and unchecked, reach callers exactly as stored,
     * and stay null if never set.
     */
    private String longitude;
    private String latitude;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
