/*
 * Holds one double amount, accessed through getDirectSend and setDirectSend even though the field
 * is named directSendMoney.
 */
package com.garrono.tusousou.bean;

//我的——直推邀请的Data实体
public class BackDirectSendBean {
    /**
     * Reads as 0.0 until it is set.
     */
    private double directSendMoney;

    public double getDirectSend() {
        return directSendMoney;
    }

    public void setDirectSend(double directSendMoney) {
        this.directSendMoney = directSendMoney;
    }
}
