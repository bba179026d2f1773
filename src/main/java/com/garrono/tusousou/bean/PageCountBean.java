package com.garrono.tusousou.bean;

/** A page of a list answer: its number and size, and how many items the whole list has. */
public class PageCountBean extends PageBean {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
