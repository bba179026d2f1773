// Stand-in for the Baidu location SDK's client (a device service that can't be had here). Each
// start() delivers one network fix (LocType 161) to every registered listener on the main looper,
// 200 ms later, unless stopped by then; with a scan span of 1000 ms or more, the latest start()
// goes on delivering one every span until stop(), as a phone does. The position is the system property
// "tusousou.location" = "lat,lng,city,address" (bd09ll), by default a point in Hangzhou.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_LOCATION = "30.27415,120.15515,杭州市,浙江省杭州市拱墅区武林广场";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int starts;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        postFix(++starts, 200);
    }

    public void stop() {
        started = false;
    }

    private void postFix(final int start, int delay) {
        // A device takes a moment to locate: the fix comes after the screen's first layout.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = currentFix();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
                if (started && start == starts && option != null && option.scanSpan >= 1000) {
                    postFix(start, option.scanSpan);
                }
            }
        }, delay);
    }

    private BDLocation currentFix() {
        String[] parts = System.getProperty("tusousou.location", DEFAULT_LOCATION).split(",", 4);
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        String city = parts.length > 2 ? parts[2].trim() : null;
        String address = parts.length > 3 ? parts[3].trim() : null;
        boolean withAddress = option != null && option.isNeedAddress;
        // 161: a fix from the network location server.
        return new BDLocation(161, lat, lng, 30f, 0f, withAddress ? city : null, withAddress ? address : null);
    }
}
