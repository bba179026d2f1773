/*
 * Holds a userId, an int isShelf value and a list of Strings named array.
 */
package com.garrono.tusousou.bean;

import java.util.List;

public class GoGoodsUpBean {
    private String userId;
    private int isShelf;
    /**
     * Stored as passed, not copied, so later edits to the caller's list show through getArray;
     * null until set.
     */
    private List<String> array;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsShelf() {
        return isShelf;
    }

    public void setIsShelf(int isShelf) {
        this.isShelf = isShelf;
    }

    public List<String> getArray() {
        return array;
    }

    public void setArray(List<String> array) {
        this.array = array;
    }
}
