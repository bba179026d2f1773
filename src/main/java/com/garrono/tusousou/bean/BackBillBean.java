package com.garrono.tusousou.bean;

import java.util.List;

public class BackBillBean {
    private List<Bill> flowRecord;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<Bill> getFlowRecord() {
        return flowRecord;
    }

    public void setFlowRecord(List<Bill> flowRecord) {
        this.flowRecord = flowRecord;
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
