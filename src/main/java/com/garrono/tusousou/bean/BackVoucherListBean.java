/*
 * Carries a list of BackVoucherBean entries plus the members inherited from PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackVoucherListBean extends PageCountBean {
    private List<BackVoucherBean> list;

    public List<BackVoucherBean> getList() {
        return list;
    }

    public void setList(List<BackVoucherBean> list) {
        this.list = list;
    }
}
