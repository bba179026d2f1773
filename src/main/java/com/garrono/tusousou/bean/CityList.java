/*
 * Holds one text value, cityIdName, with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class CityList {
    private String cityIdName;

    public String getCityIdName() {
        return cityIdName;
    }

    public void setCityIdName(String cityIdName) {
        this.cityIdName = cityIdName;
    }
}
