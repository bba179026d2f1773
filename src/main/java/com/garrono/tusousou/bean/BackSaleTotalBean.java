/*
 * Holds a sales count as an int that reads 0 until set, beside a sales money total kept as a
 * string; both are plain accessor properties.
 */
package com.garrono.tusousou.bean;

public class BackSaleTotalBean {
    private int salesCounts;
    private String salesMoney;

    public int getSalesCounts() {
        return salesCounts;
    }

    public void setSalesCounts(int salesCounts) {
        this.salesCounts = salesCounts;
    }

    public String getSalesMoney() {
        return salesMoney;
    }

    public void setSalesMoney(String salesMoney) {
        this.salesMoney = salesMoney;
    }
}
