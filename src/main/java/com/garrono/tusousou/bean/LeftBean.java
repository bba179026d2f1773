/*
 * Pairs a type name with a list of RightBean items, forming one group in a two-level structure.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class LeftBean {
    private String productTpyeName;
    /**
     * The setter stores the list reference as given and the getter returns that same reference, so
     * changes made through either side affect this object.
     */
    private List<RightBean> productInfoList;

    public String getProductTpyeName() {
        return productTpyeName;
    }

    public void setProductTpyeName(String productTpyeName) {
        this.productTpyeName = productTpyeName;
    }

    public List<RightBean> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(List<RightBean> productInfoList) {
        this.productInfoList = productInfoList;
    }
}
