// Stand-in for the JPush SDK (a push service that can't be had here). It keeps the alias the app
// sets in this process; no pushes arrive from outside. A push
// reaches the app as the broadcast the service would send, which JPushReceiver reads by its
// "cn.jpush.android.intent.*" action and "cn.jpush.android.*" extra names.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
    private static String alias;

    private JPushInterface() {
    }

    /** The real SDK starts its push service here; this stand-in has no service to start. */
    public static void init(Context context) {
    }

    /** Binds this device to the alias; sequence only pairs a call with its (absent) callback. */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Push is never stopped in this stand-in (the app has no call that stops it): nothing to resume. */
    public static void resumePush(Context context) {
    }

    /** Removes the notification the push service posted under this id. */
    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }
}
