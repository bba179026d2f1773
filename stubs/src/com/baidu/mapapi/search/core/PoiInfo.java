// Stand-in for the Baidu search SDK's place (Baidu's search servers can't be had here): a named
// place with its address and position.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
