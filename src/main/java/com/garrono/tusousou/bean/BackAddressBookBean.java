package com.garrono.tusousou.bean;

import java.util.List;

public class BackAddressBookBean {
    private List<AddressBook> addressList;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<AddressBook> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressBook> addressList) {
        this.addressList = addressList;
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
