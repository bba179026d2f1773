// Stand-in for the Baidu map SDK's overlay (a map renderer that can't be had here): one thing
// added to a BaiduMap, made from the options it was added with.
package com.baidu.mapapi.map;

public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
