/*
 * Extends PageBean, so one object carries both the search fields declared here and the inherited
 * page number and size. Each search field is a plain stored value with its own getter and setter.
 */
package com.garrono.tusousou.bean;

public class GoSearchResultBean extends PageBean {
    private String searchName;
    /**
     * An int that reads 0 until set; no set of allowed values is enforced here.
     */
    private int searchType;
    /**
     * The coordinates and city name are unparsed strings. Nothing here requires them to be set
     * together.
     */
    private String longitude;
    private String latitude;
    private String cityName;

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
