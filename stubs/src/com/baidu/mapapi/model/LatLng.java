// Stand-in for the Baidu map SDK's coordinate (a map renderer that can't be had here): a point in
// degrees, bd09ll like the fixes LocationClient gives.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
