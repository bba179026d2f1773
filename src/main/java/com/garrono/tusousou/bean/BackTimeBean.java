/*
 * Holds two string arrays of time values, one for today and one for tomorrow; each setter stores
 * the given array by reference and each getter returns it, null until set.
 */
package com.garrono.tusousou.bean;

public class BackTimeBean {
    private String[] tomorrowTimes;
    private String[] todayTimes;

    public String[] getTomorrowTimes() {
        return tomorrowTimes;
    }

    public void setTomorrowTimes(String[] tomorrowTimes) {
        this.tomorrowTimes = tomorrowTimes;
    }

    public String[] getTodayTimes() {
        return todayTimes;
    }

    public void setTodayTimes(String[] todayTimes) {
        this.todayTimes = todayTimes;
    }
}
