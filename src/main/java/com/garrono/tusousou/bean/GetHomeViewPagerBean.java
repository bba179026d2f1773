/*
 * Wraps a list of ViewPagerDataBean items, stored and returned by reference and null until set.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class GetHomeViewPagerBean {
    private List<ViewPagerDataBean> carousels;

    public List<ViewPagerDataBean> getCarousels() {
        return carousels;
    }

    public void setCarousels(List<ViewPagerDataBean> carousels) {
        this.carousels = carousels;
    }
}
