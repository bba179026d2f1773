package com.garrono.tusousou.bean;

import java.util.List;

public class BackGoodsKuBean {
    private List<GoodsMessage> productInfoList;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<GoodsMessage> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<GoodsMessage> productInfoList) {
        this.productInfoList = productInfoList;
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
