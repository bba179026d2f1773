/*
 * Extends PageBean, so a single object carries a coordinate pair, an int search type, a classify
 * type id and a city name along with the inherited page number and size. Every field is stored as
 * given through its own accessor.
 */
package com.garrono.tusousou.bean;

public class GoStoreListBean extends PageBean {
    private String longitude;
    private String latitude;
    /**
     * An int that reads 0 until set, with no range check.
     */
    private int searchType;
    /**
     * A String, the same type as classifyId in StoreClassify1 and StoreClassify2, so such an id
     * can be passed in without conversion.
     */
    private String classifyTypeId;
    private String cityName;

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

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getClassifyTypeId() {
        return classifyTypeId;
    }

    public void setClassifyTypeId(String classifyTypeId) {
        this.classifyTypeId = classifyTypeId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
