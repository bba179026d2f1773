/*
 * Wraps a list of per-currency entries. Each CureencyDataBean holds nine string fields covering
 * names, kind, type, balance, logo, two addresses and a QR code value, each with a getter and
 * setter. Nothing is parsed or validated. Amounts such as cashSum stay as text, so callers must
 * convert them before comparing or adding.
 */
package com.garrono.tusousou.bean;

import java.util.List;

//币种（基类）信息的实体
public class BackCureencyDataBean {

    /**
     * chineseName : GMC币
     * cashKind : GMC
     * cashSum : 0.00
     * cashType : GMC
     * englishName : dodo
     * cashAddress : 10.910093
     * firmCashAddress : 工行
     * currencyQRcode : www.baidu.com
     */

    private List<CureencyDataBean> userCashBalance;

    /**
     * Returns null if the list was never set, so check it before iterating.
     */
    public List<CureencyDataBean> getUserCashBalance() {
        return userCashBalance;
    }

    public void setUserCashBalance(List<CureencyDataBean> userCashBalance) {
        this.userCashBalance = userCashBalance;
    }

    /**
     * This is a non-static inner class, so creating one directly needs an enclosing
     * BackCureencyDataBean instance.
     */
    public class CureencyDataBean {
        private String chineseName;
        private String cashKind;
        /**
         * As a String, a balance like "0.00" keeps its trailing zeros for display. Parse it to a
         * number before doing any arithmetic.
         */
        private String cashSum;
        private String cashType;
        private String cashLogo;
        private String englishName;
        /**
         * Stored as plain text even when the value looks numeric; no format is enforced.
         */
        private String cashAddress;
        private String firmCashAddress;
        private String currencyQRcode;

        public String getChineseName() {
            return chineseName;
        }

        public void setChineseName(String chineseName) {
            this.chineseName = chineseName;
        }

        public String getCashKind() {
            return cashKind;
        }

        public void setCashKind(String cashKind) {
            this.cashKind = cashKind;
        }

        public String getCashSum() {
            return cashSum;
        }

        public void setCashSum(String cashSum) {
            this.cashSum = cashSum;
        }

        public String getCashType() {
            return cashType;
        }

        public void setCashType(String cashType) {
            this.cashType = cashType;
        }

        public String getCashLogo() {
            return cashLogo;
        }

        public void setCashLogo(String cashLogo) {
            this.cashLogo = cashLogo;
        }

        public String getEnglishName() {
            return englishName;
        }

        public void setEnglishName(String englishName) {
            this.englishName = englishName;
        }

        public String getCashAddress() {
            return cashAddress;
        }

        public void setCashAddress(String cashAddress) {
            this.cashAddress = cashAddress;
        }

        public String getFirmCashAddress() {
            return firmCashAddress;
        }

        public void setFirmCashAddress(String firmCashAddress) {
            this.firmCashAddress = firmCashAddress;
        }

        public String getCurrencyQRcode() {
            return currencyQRcode;
        }

        public void setCurrencyQRcode(String currencyQRcode) {
            this.currencyQRcode = currencyQRcode;
        }
    }
}
