package com.garrono.tusousou.bean;

import java.util.List;

public class BackVoucherListBean {
    private List<BackVoucherBean> list;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<BackVoucherBean> getList() {
        return list;
    }

    public void setList(List<BackVoucherBean> list) {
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
