/*
 * Holds two picture references as strings, licensePic and idCardPic1, each with a plain getter and
 * setter and null until set.
 */
package com.garrono.tusousou.bean;

public class BackShopInfoBean {
    //支付宝账户收款二维码
    private String licensePic;
    //微信账户收款二维码
    private String idCardPic1;

    public String getLicensePic() {
        return licensePic;
    }

    public void setLicensePic(String licensePic) {
        this.licensePic = licensePic;
    }

    public String getIdCardPic1() {
        return idCardPic1;
    }

    public void setIdCardPic1(String idCardPic1) {
        this.idCardPic1 = idCardPic1;
    }
}
