/*
 * A page of Bill records: PageCountBean's fields plus the flowRecord list.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackBillBean extends PageCountBean {
    private List<Bill> flowRecord;

    public List<Bill> getFlowRecord() {
        return flowRecord;
    }

    public void setFlowRecord(List<Bill> flowRecord) {
        this.flowRecord = flowRecord;
    }
}
