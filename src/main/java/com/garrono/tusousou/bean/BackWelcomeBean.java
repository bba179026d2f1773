/*
 * Holds an image, a url and an int isOpen flag.
 */
package com.garrono.tusousou.bean;

public class BackWelcomeBean {
    private String image;
    private String url;
    /**
     * An int, so it reads 0 until set; no check limits it to 0 or 1.
     */
    private int isOpen;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
