/*
 * Holds a url and a versionType, both as text, each with a plain getter and setter and no
 * validation.
 */
package com.garrono.tusousou.bean;

public class BackWebViewBean {
    private String url;
    private String versionType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }
}
