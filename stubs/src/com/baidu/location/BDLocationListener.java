// Stand-in for the Baidu location SDK's listener (a device service that can't be had here):
// LocationClient calls it with each fix, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
