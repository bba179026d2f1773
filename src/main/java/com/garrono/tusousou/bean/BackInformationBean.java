/*
 * Holds personal profile fields as strings, plus two int flags for real-name and enterprise
 * authentication. The WeChat name field is exposed through getWeixinCode and setWeixinCode.
 * Anything that maps properties by accessor name therefore sees weixinCode rather than weChatName.
 */
package com.garrono.tusousou.bean;

//我的——个人信息的Data实体
public class BackInformationBean {
    private String photo;
    private String name;
    private String mobile;
    private String weChatName;
    /**
     * Defaults to 0 when not set, the same value as a failed check.
     */
    private int isAuthentic;//是否实名认证
    private int isPass;//是否通过企业认证
    private String largessRule;//赠送规则(红包)
    private String vip;//等级详谁规则
    /**
     * This balance is a String, so it must be parsed before doing any arithmetic.
     */
    private String couponSum;//红包余额

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the weChatName field despite the accessor's name.
     */
    public String getWeixinCode() {
        return weChatName;
    }

    public void setWeixinCode(String weChatName) {
        this.weChatName = weChatName;
    }

    public int getIsAuthentic() {
        return isAuthentic;
    }

    public void setIsAuthentic(int isAuthentic) {
        this.isAuthentic = isAuthentic;
    }

    public int getIsPass() {
        return isPass;
    }

    public void setIsPass(int isPass) {
        this.isPass = isPass;
    }

    public String getLargessRule() {
        return largessRule;
    }

    public void setLargessRule(String largessRule) {
        this.largessRule = largessRule;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCouponSum() {
        return couponSum;
    }

    public void setCouponSum(String couponSum) {
        this.couponSum = couponSum;
    }
}
