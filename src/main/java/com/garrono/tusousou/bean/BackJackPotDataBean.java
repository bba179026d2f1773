/*
 * Two strings, prize and image, with getters and setters; neither is checked or converted here.
 */
package com.garrono.tusousou.bean;

public class BackJackPotDataBean {
    private String prize;
    private String image;

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
