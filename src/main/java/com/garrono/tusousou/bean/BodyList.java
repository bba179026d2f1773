/*
 * Holds a day and a percentage, both as strings.
 */
package com.garrono.tusousou.bean;

public class BodyList {
    private String day;
    private String percentage;


    /**
     * Accessors are named result and checkTime but map to percentage and day, so bean property
     * names differ from the field names.
     */
    public String getResult() {
        return percentage;
    }

    public void setResult(String percentage) {
        this.percentage = percentage;
    }

    public String getCheckTime() {
        return day;
    }

    public void setCheckTime(String day) {
        this.day = day;
    }
}
