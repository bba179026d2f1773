// Stand-in for the Baidu map SDK's map controller (a map renderer that can't be had here). It
// keeps what is set on it: the camera status, overlays, the "my location" dot and its settings,
// and the status listener. Each setMapStatus/animateMapStatus moves the camera at once and then
// tells the listener, on the main looper, as a finished move would (start, change, finish).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /** reason: what moved the camera; 3 is a move the app made. */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The renderer's default camera: centre of Beijing at city zoom.
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMapStatusChangeListener statusListener;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    boolean destroyed;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        overlays.add(overlay);
        return overlay;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    private void moveTo(MapStatusUpdate update) {
        if (destroyed) {
            return;
        }
        final MapStatus moved = update.applyTo(status);
        status = moved;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusListener;
                if (destroyed || l == null) {
                    return;
                }
                l.onMapStatusChangeStart(moved);
                l.onMapStatusChangeStart(moved, REASON_DEVELOPER_ANIMATION);
                l.onMapStatusChange(moved);
                l.onMapStatusChangeFinish(moved);
            }
        });
    }
}
