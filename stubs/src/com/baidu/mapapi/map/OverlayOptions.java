// Stand-in for the Baidu map SDK's overlay description (a map renderer that can't be had here):
// what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }
}
