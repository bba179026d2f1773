/*
 * Carries a list of SearchResult1 entries under the name businessList, plus the members inherited
 * from PageCountBean.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackSearchResultBean extends PageCountBean {
    private List<SearchResult1> businessList;

    public List<SearchResult1> getBusinessList() {
        return businessList;
    }

    public void setBusinessList(List<SearchResult1> businessList) {
        this.businessList = businessList;
    }
}
