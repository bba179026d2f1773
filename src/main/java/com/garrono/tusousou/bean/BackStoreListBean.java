/*
 * Carries a list of SelectedMerchants entries named businessList, plus the members inherited from
 * PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackStoreListBean extends PageCountBean {
    private List<SelectedMerchants> businessList;

    public List<SelectedMerchants> getBusinessList() {
        return businessList;
    }

    public void setBusinessList(List<SelectedMerchants> businessList) {
        this.businessList = businessList;
    }
}
