/*
 * Describes one merchant with an int id and five strings, each with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class SelectedMerchants {
    /**
     * An int here, while GoStoreDetailBean and SearchResult1 keep merchantId as a String, so
     * moving an id between them needs a conversion. An unset id reads 0.
     */
    private int merchantId;
    private String merchantName;
    /**
     * A separate field from merchantName; the two are set independently and never linked here.
     */
    private String name;
    private String logoUrl;
    private String phone;
    private String address;

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
