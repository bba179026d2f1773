/*
 * Carries three lists, StoreClassify1 entries, StoreClassify2 entries under labelList and
 * SelectedMerchants under excellentMerchantList, plus the members inherited from PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackStoreHomeBean extends PageCountBean {
    /**
     * Each list is null until its setter runs and is stored as passed, not copied, so later edits
     * to the caller's list show here.
     */
    private List<StoreClassify1> classifyList;
    private List<StoreClassify2> labelList;
    private List<SelectedMerchants> excellentMerchantList;

    public List<StoreClassify1> getClassifyList() {
        return classifyList;
    }

    public void setClassifyList(List<StoreClassify1> classifyList) {
        this.classifyList = classifyList;
    }

    public List<StoreClassify2> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<StoreClassify2> labelList) {
        this.labelList = labelList;
    }

    public List<SelectedMerchants> getExcellentMerchantList() {
        return excellentMerchantList;
    }

    public void setExcellentMerchantList(List<SelectedMerchants> excellentMerchantList) {
        this.excellentMerchantList = excellentMerchantList;
    }
}
