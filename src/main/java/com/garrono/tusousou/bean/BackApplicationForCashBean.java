/*
 * Carries three string fields for one withdrawal entry: a name, a code and a URL. Each field has
 * its own getter and setter, with no checks or conversion.
 */
package com.garrono.tusousou.bean;

//获取提币地址的Data实体
public class BackApplicationForCashBean {

    /**
     * withdrawName : GMC
     * withdrawCode : ddc
     */

    private String withdrawName;
    private String withdrawCode;
    /**
     * Any field never set is returned as null, so callers should check before using it.
     */
    private String withdrawUrl;

    public String getWithdrawName() {
        return withdrawName;
    }

    public void setWithdrawName(String withdrawName) {
        this.withdrawName = withdrawName;
    }

    public String getWithdrawCode() {
        return withdrawCode;
    }

    public void setWithdrawCode(String withdrawCode) {
        this.withdrawCode = withdrawCode;
    }

    public String getWithdrawUrl() {
        return withdrawUrl;
    }

    public void setWithdrawUrl(String withdrawUrl) {
        this.withdrawUrl = withdrawUrl;
    }
}
