/*
 * Wraps one list of CityList entries in its cityList field.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackCityListBean {
    private List<CityList> cityList;

    public List<CityList> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityList> cityList) {
        this.cityList = cityList;
    }
}
