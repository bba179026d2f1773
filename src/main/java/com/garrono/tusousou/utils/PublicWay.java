package com.garrono.tusousou.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen adds itself here in onCreate, so that the whole app can be closed at once (e.g.
 * before an update is installed).
 */
public class PublicWay {

    public static List<Activity> activityList = new ArrayList<Activity>();
}
