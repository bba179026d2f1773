package com.garrono.tusousou.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes into the app's preferences file "TUSOUSOU", the file every screen reads its settings
 * from.
 */
public class SharePrefUtil {

    private static final String PREFS_NAME = "TUSOUSOU";

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }
}
