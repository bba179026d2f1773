package com.garrono.tusousou.bean;

import java.util.List;

public class BackInvitingListBean {
    private List<InvitingList> invitingList;
    private int pageNo;
    private int pageSize;
    private int count;

    public List<InvitingList> getInvitingList() {
        return invitingList;
    }

    public void setInvitingList(List<InvitingList> invitingList) {
        this.invitingList = invitingList;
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
