package com.garrono.tusousou.utils;

import android.content.Context;

/**
 * The authority of the app's FileProvider (declared in the manifest), used to share photo and
 * APK files with the camera and the package installer.
 */
public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
