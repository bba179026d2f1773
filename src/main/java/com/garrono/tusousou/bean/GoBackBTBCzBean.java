/*
 * Holds three string properties, orderId, btcAddressUrl and firmAddress, each with a plain getter
 * and setter; none is validated or formatted, and each is null until set.
 */
package com.garrono.tusousou.bean;

public class GoBackBTBCzBean {
    private String orderId;
    private String btcAddressUrl;
    private String firmAddress;

    public String getFirmAddress() {
        return firmAddress;
    }

    public void setFirmAddress(String firmAddress) {
        this.firmAddress = firmAddress;
    }

    public String getBtcAddressUrl() {
        return btcAddressUrl;
    }

    public void setBtcAddressUrl(String btcAddressUrl) {
        this.btcAddressUrl = btcAddressUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
