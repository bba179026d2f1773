/*
 * Wraps one list of BodyList entries behind getRatioList and setRatioList. The list stays null
 * until it is set.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class BackLineChartBean {

    /**
     * monthTime : 2017-17
     * ratio : 24.32
     */

    private List<BodyList> ratioList;

    public List<BodyList> getRatioList() {
        return ratioList;
    }

    public void setRatioList(List<BodyList> ratioList) {
        this.ratioList = ratioList;
    }
}
