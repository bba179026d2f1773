/*
 * Sends JPush-style broadcasts to the app and checks the notification it shows, the unread flags
 * in preferences, and the channel and sound picked from the extra JSON. It also checks what
 * happens on a tap or an open: which activities start, and how the update service runs. The push
 * helper fills in the JPush extra keys and then waits 100 ms so the receiver has finished before
 * any assertion.
 */
package com.garrono.tusousou;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garrono.tusousou.activity.AllMainActivity;
import com.garrono.tusousou.activity.ShoppingActivity;
import com.garrono.tusousou.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * An instance field, so each test object reads the application that Robolectric set up for
     * that test.
     */
    private Context APP = RuntimeEnvironment.getApplication();

    /** The broadcast the push service sends the app. */
    private void push(String action, int id, String alert, String extra) {
        APP.sendBroadcast(new Intent(action).addCategory(APP.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id)
                .putExtra("cn.jpush.android.ALERT", alert)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "飕飕兔")
                .putExtra("cn.jpush.android.EXTRA", extra));
        // Without this idle the preferences and notification checks could run before the broadcast
        // is handled.
        Phone.idle(100);
    }

    @Test
    public void aPushIsShownWithItsSoundMarkedUnreadAndItsTapOpensTheApp() throws Exception {
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 5, "【订单】您的订单已被接单", "{\"sound\":\"orderreceive.wav\"}");
        // An "【订单】" message sets the ts_dingdan flag and stores the notification id 5 in
        // ts_dingdanId.
        assertTrue(Phone.prefs().getBoolean("ts_dingdan", false));
        assertEquals(5, Phone.prefs().getInt("ts_dingdanId", 0));
        NotificationManager nm = (NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(5);
        assertEquals("【订单】您的订单已被接单", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("orderreceive.wav", shown.getChannelId());
        assertEquals("android.resource://" + APP.getPackageName() + "/" + R.raw.orderreceive,
                nm.getNotificationChannel("orderreceive.wav").getSound().toString());

        // Sending the notification's PendingIntent by hand is how a tap is simulated; it starts
        // ShoppingActivity.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), opened.getComponent().getClassName());

        // a notice without a known sound goes to the default channel and marks the notices
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 6, "【公告】端午节配送时间调整", "{}");
        assertTrue(Phone.prefs().getBoolean("ts_gonggao", false));
        // The "{}" extra names no sound, so notification 6 uses the "default" channel.
        assertEquals("default", shadowOf(nm).getNotification(6).getChannelId());
    }

    @Test
    public void anOpenedPushStartsTheOldHomeWhichOffersTheUpdateWithoutTheHome() {
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", 5, "【订单】您的订单已被接单", "{}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AllMainActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver starts the activity outside any activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Version code 0 makes the server's version look newer. The storage permission is granted
        // so that the update path can go on to offer the download.
        shadowOf(APP.getPackageManager()).getInternalMutablePackageInfo(APP.getPackageName()).versionCode = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend.Backend.start();
        Phone.open(opened);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // The service is created and then given one start command with flags 0 and startId 1 from
        // the intent the home queued.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("发现新版本，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(100);
        // Declining the update makes the service call stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
