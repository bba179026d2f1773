package com.garrono.tusousou.utils;

import android.app.Application;

import com.garrono.tusousou.service.LocationService;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application: starts the push service and holds the location service the screens
 * share.
 */
public class MyApplication extends Application {

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
        locationService = new LocationService(getApplicationContext());
    }
}
