package com.garrono.tusousou.bean;

import java.util.List;

public class BackOnsaleListBean {
    private List<BackOnsaleDataBean> list;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<BackOnsaleDataBean> getList() {
        return list;
    }

    public void setList(List<BackOnsaleDataBean> list) {
        this.list = list;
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
