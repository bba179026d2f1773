package com.garrono.tusousou.bean;

/** A coupon of the user's list: the coupon as handed out, with its id and whether it was used. */
public class BackOnsaleDataBean extends BackGetOnsaleDataBean {
    private String id;
    private String isUse;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }
}
