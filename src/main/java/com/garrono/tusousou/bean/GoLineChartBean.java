/*
 * Holds a single int dateFlag, 0 until set, with plain accessors.
 */
package com.garrono.tusousou.bean;

public class GoLineChartBean {
    private int dateFlag;

    public int getDateFlag() {
        return dateFlag;
    }

    public void setDateFlag(int dateFlag) {
        this.dateFlag = dateFlag;
    }
}
