/*
 * Holds a platform and a versionCode, both as text, so versions compared as Strings order
 * lexically, with "10" before "9".
 */
package com.garrono.tusousou.bean;

public class GoCheckPreLoadingBean {
    private String platform;
    private String versionCode;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
