/*
 * Represents one merchant with an id, a name, a logo URL string, an address and a list of
 * SearchResult2 products, each behind a plain accessor.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class SearchResult1 {
    private String merchantId;
    private String merchantName;
    private String logoUrl;
    private String address;
    /**
     * The accessors keep this spelling as getProductLsit and setProductLsit. The list reference is
     * stored and returned as given, not copied, and is null until set.
     */
    private List<SearchResult2> productLsit;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<SearchResult2> getProductLsit() {
        return productLsit;
    }

    public void setProductLsit(List<SearchResult2> productLsit) {
        this.productLsit = productLsit;
    }
}
