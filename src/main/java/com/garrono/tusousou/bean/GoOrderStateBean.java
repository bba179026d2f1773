/*
 * Holds an orderCode, exposed through accessors named getId and setId.
 */
package com.garrono.tusousou.bean;

public class GoOrderStateBean {
    private String orderCode;

    public String getId() {
        return orderCode;
    }

    public void setId(String orderCode) {
        this.orderCode = orderCode;
    }
}
