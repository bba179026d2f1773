/*
 * Holds three int flags whose accessors use different names from the fields.
 * getIsRealAuthentication returns isAuthentic, getIsFirmAdit returns firmAuthentic, and
 * getDistributor returns attestation.
 */
package com.garrono.tusousou.bean;

//判断用户实名认证以及企业认证是否通过的Data实体类
public class BackIsAuthenticationBean {
    /**
     * isAuthentic : 0
     * firmAuthentic : 0
     * attestation : 0
     */

    private int isAuthentic; //是否通过实名认证
    private int firmAuthentic;//是否通过企业认证
    /**
     * Defaults to 0 when absent, like the other two flags.
     */
    private int attestation;

    public int getIsRealAuthentication() {
        return isAuthentic;
    }

    public void setIsRealAuthentication(int isAuthentic) {
        this.isAuthentic = isAuthentic;
    }

    public int getIsFirmAdit() {
        return firmAuthentic;
    }

    public void setIsFirmAdit(int firmAuthentic) {
        this.firmAuthentic = firmAuthentic;
    }

    public int getDistributor() {
        return attestation;
    }

    public void setDistributor(int attestation) {
        this.attestation = attestation;
    }
}
