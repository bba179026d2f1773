package com.garrono.tusousou.bean;

import java.util.List;

public class BackMyOrderListBean {
    private List<MyOrderList> orderList;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<MyOrderList> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<MyOrderList> orderList) {
        this.orderList = orderList;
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
