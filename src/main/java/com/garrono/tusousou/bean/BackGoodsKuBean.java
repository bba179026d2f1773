/*
 * A page of GoodsMessage products: PageCountBean's fields plus productInfoList, which stays null
 * until it is set.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackGoodsKuBean extends PageCountBean {
    private List<GoodsMessage> productInfoList;

    public List<GoodsMessage> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<GoodsMessage> productInfoList) {
        this.productInfoList = productInfoList;
    }
}
