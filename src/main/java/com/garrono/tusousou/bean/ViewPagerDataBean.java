/*
 * Carries one pager item as three text fields, a title, a picture and a content. Each field is
 * read and written through its own getter and setter, with no checks.
 */
package com.garrono.tusousou.bean;

public class ViewPagerDataBean {
    private String title;
    private String picture;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
