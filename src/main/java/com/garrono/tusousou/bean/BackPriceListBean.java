/*
 * Holds a price list as two standard thresholds kept as strings and four money values kept as
 * doubles, each read and written through plain accessors with no pricing formula applied here.
 */
package com.garrono.tusousou.bean;

public class BackPriceListBean {
    /**
     * standardWeight and standardDistance are strings while the money fields are doubles, so a
     * caller computing a charge must parse the thresholds first; a null or non-numeric threshold
     * comes back unchanged.
     */
    private String  standardWeight;
    private String standardDistance;
    /**
     * The four money fields read 0.0 if never set.
     */
    private double standardWeightMoney;
    private double standardDistanceMoney;
    private double overweightMoney;
    private double overdistanceMoney;

    public String getStandardWeight() {
        return standardWeight;
    }

    public void setStandardWeight(String standardWeight) {
        this.standardWeight = standardWeight;
    }

    public String getStandardDistance() {
        return standardDistance;
    }

    public void setStandardDistance(String standardDistance) {
        this.standardDistance = standardDistance;
    }

    public double getStandardWeightMoney() {
        return standardWeightMoney;
    }

    public void setStandardWeightMoney(double standardWeightMoney) {
        this.standardWeightMoney = standardWeightMoney;
    }

    public double getStandardDistanceMoney() {
        return standardDistanceMoney;
    }

    public void setStandardDistanceMoney(double standardDistanceMoney) {
        this.standardDistanceMoney = standardDistanceMoney;
    }

    public double getOverweightMoney() {
        return overweightMoney;
    }

    public void setOverweightMoney(double overweightMoney) {
        this.overweightMoney = overweightMoney;
    }

    public double getOverdistanceMoney() {
        return overdistanceMoney;
    }

    public void setOverdistanceMoney(double overdistanceMoney) {
        this.overdistanceMoney = overdistanceMoney;
    }
}
