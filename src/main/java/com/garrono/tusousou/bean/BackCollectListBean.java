package com.garrono.tusousou.bean;

import java.util.List;

public class BackCollectListBean {
    private List<SelectedMerchants> businessList;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<SelectedMerchants> getBusinessList() {
        return businessList;
    }

    public void setBusinessList(List<SelectedMerchants> businessList) {
        this.businessList = businessList;
    }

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
