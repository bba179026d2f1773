/*
 * A page of InvitingList entries: PageCountBean's fields plus the invitingList list, which stays
 * null until it is set.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackInvitingListBean extends PageCountBean {
    private List<InvitingList> invitingList;

    public List<InvitingList> getInvitingList() {
        return invitingList;
    }

    public void setInvitingList(List<InvitingList> invitingList) {
        this.invitingList = invitingList;
    }
}
