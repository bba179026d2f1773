// Stand-in for the Baidu location SDK's request settings (a device service that can't be had
// here). The position comes from one fixed source (see LocationClient), so only the address
// setting changes what a fix holds and the scan span how often one comes; the others are accepted
// and have nothing to act on.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    /** Whether fixes carry the city and address; without it they are null, as on a phone. */
    boolean isNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** The fixes are already in the map's coordinates (bd09ll). */
    public void setCoorType(String coorType) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    /** The period of the fixes after the first, in ms; below 1000, one fix per start(). */
    int scanSpan;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
