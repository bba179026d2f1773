package com.garrono.tusousou.bean;

public class GoStoreListBean {
    private int pageNo;
    private int pageSize;
    private String longitude;
    private String latitude;
    private int searchType;
    private String classifyTypeId;
    private String cityName;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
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
