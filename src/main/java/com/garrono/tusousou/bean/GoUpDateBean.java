/*
 * Holds two int type codes and a version id string, each with a plain getter and setter.
 */
package com.garrono.tusousou.bean;

public class GoUpDateBean {
    private int platformType;
    private int clientType;
    /**
     * The version id is a string, so nothing here orders or compares versions numerically.
     */
    private String versionId;

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
