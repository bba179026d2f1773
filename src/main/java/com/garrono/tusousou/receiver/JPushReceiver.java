/*
 * Handles JPush broadcasts by action. When a notification is received, it records the message's
 * category and id in SharedPreferences, then posts it to the status bar through
 * JPushNotificationHelper with a sound chosen from the message extras. When a notification is
 * opened, it starts AllMainActivity. For the other actions the receiver reads values but does not
 * use them.
 */
package com.garrono.tusousou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garrono.tusousou.activity.AllMainActivity;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A single extras bundle is read once; each action below pulls its own keys from it.
        Bundle bundle = intent.getExtras();

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
//极光注册码
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
//收到自定义消息
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
//收到推送通知
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");// 通知栏通知id
            String ALERT = bundle.getString("cn.jpush.android.ALERT");//通知的消息体
            // The id and alert read just above are not passed on; processCustomMessage reads them
            // again from the bundle.
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
//用户点击通知后启动首页
            Intent i = new Intent(context, AllMainActivity.class);
            // A receiver context is not an activity, so NEW_TASK is needed to start one; CLEAR_TOP
            // brings an existing AllMainActivity forward and finishes the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
//接收连接变化 连接/断开

            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
        }

    }



    /**
     * 记录通知类型并推送通知到通知栏
     */
    private boolean processCustomMessage(Context context, Bundle bundle) {

        int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

        String message = bundle.getString("cn.jpush.android.ALERT");

        // 保存要跳转的通知页面

        SharedPreferences preferences = context.getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // The category is taken from a tag in the alert text, tested in order, so text containing
        // both 【订单】 and 【公告】 is stored under the ts_dingdan keys; all other text goes to
        // ts_xitong.
        if (message.contains("【订单】")) {
            // Each category keeps only the latest notification id and a true flag; nothing in this
            // receiver sets the flag back to false.
            edit.putInt("ts_dingdanId", notificationId);
            edit.putBoolean("ts_dingdan", true);
        } else if (message.contains("【公告】")) {
            edit.putInt("ts_gonggaoId", notificationId);
            edit.putBoolean("ts_gonggao", true);
        } else {
            edit.putInt("ts_xitongId", notificationId);
            edit.putBoolean("ts_xitong", true);
        }
        // commit writes synchronously, so the stored values are in place before the notification
        // is posted.
        edit.commit();

        // 推送通知到通知栏

        String extra = bundle.getString("cn.jpush.android.EXTRA");//自定义消息
        String title =bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String content =bundle.getString("cn.jpush.android.ALERT");
        // The same extras string goes to the constructor and to getNotification, so the channel
        // and the per-notification sound agree.
        JPushNotificationHelper jPushNotificationHelper = new JPushNotificationHelper(context,extra);
        // Reuses the notification id from the bundle, so this post replaces any shown notification
        // that has the same id.
        jPushNotificationHelper.notify(notificationId,jPushNotificationHelper.getNotification(title,content,extra));

        return true;
    }


}
