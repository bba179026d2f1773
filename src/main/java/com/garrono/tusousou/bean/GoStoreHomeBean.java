/*
 * Adds one city name string to the page number and size inherited from PageBean.
 */
package com.garrono.tusousou.bean;

public class GoStoreHomeBean extends PageBean {
    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
