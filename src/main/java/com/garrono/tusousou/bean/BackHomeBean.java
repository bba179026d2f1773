/*
 * Holds home-screen state as flat fields: user name and phone, a user type, flags for the fleet
 * and the two authentication checks, a percentage, an amount and a payment status. The flags mix
 * types. isOpen, isFirmAdit and isRealAuthentication are ints, while userType and isNotPay are
 * strings. Compare the string flags with equals against values like "0" or "1", never with ==.
 */
package com.garrono.tusousou.bean;

//首页的Data实体
public class BackHomeBean {
    /**
     * userName :

     * percentage : 30.0
     * bySsMoney : 100.0
     * isFirmAdit : 1
     * isRealAuthentication : 1
     * isNotPay : 0
     */

    private String userName;
    private String phone;
    /**
     * Being a String, an unset value is null rather than "0", so a null check is needed before
     * using equals on it.
     */
    private String userType;   //用于判断用户是否登录, 0表示未登录, 用户权限, 1:普通用户,2平台用户,3加盟商,4经济人
    private int isOpen;           //判断车队是否开设1开设,0未开设
    private double percentage;//抽水百分比
    /**
     * Kept as text, so parse it before comparing it with a transfer amount.
     */
    private String bySsMoney;//矿币抽水显示（限制用户转账限制金额）
    /**
     * isNotPay carries three states rather than a yes or no, so a boolean test on it cannot
     * distinguish all of them.
     */
    private String isNotPay;          //0待支付，2有并且支付    1，进行中订单（支持多次发布）
    /**
     * Unset int flags default to 0, which reads the same as "not approved", so a missing value
     * cannot be told apart from a rejection.
     */
    private int isFirmAdit;//判断企业认证是否通过, 1表示审核通过, 0表示审核未通过
    private int isRealAuthentication;//判断实名够认否通过, 1表示审核通过, 0表示审核未通过

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getBySsMoney() {
        return bySsMoney;
    }

    public void setBySsMoney(String bySsMoney) {
        this.bySsMoney = bySsMoney;
    }

    public int getIsFirmAdit() {
        return isFirmAdit;
    }

    public void setIsFirmAdit(int isFirmAdit) {
        this.isFirmAdit = isFirmAdit;
    }

    public int getIsRealAuthentication() {
        return isRealAuthentication;
    }

    public void setIsRealAuthentication(int isRealAuthentication) {
        this.isRealAuthentication = isRealAuthentication;
    }

    public String getIsNotPay() {
        return isNotPay;
    }

    public void setIsNotPay(String isNotPay) {
        this.isNotPay = isNotPay;
    }
}
