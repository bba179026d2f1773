package com.garrono.tusousou.utils;

import android.app.Application;

import com.garrono.tusousou.service.LocationService;

/**
 * The app's Application: holds the location service the screens share.
 */
public class MyApplication extends Application {

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        locationService = new LocationService(getApplicationContext());
    }
}
