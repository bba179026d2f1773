/*
 * Wraps one list of GoodsKindList entries, exposed as getTypeList and setTypeList though the field
 * is pushTypeInfoList.
 */
package com.garrono.tusousou.bean;

import java.util.List;

//发布订单-2/找货源Data实体
public class BackFindGoodsBean {

    private List<GoodsKindList> pushTypeInfoList;

    public List<GoodsKindList> getTypeList() {
        return pushTypeInfoList;
    }

    public void setTypeList(List<GoodsKindList> pushTypeInfoList) {
        this.pushTypeInfoList = pushTypeInfoList;
    }
}
