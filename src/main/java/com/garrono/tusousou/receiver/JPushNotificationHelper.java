/*
 * Builds and posts status-bar notifications whose sound is picked from the "sound" key of a push
 * message's JSON extras string. On API 26 and above, the constructor parses the extras to choose a
 * channel named after that sound, or the default channel. It gives the channel the matching sound
 * and registers it with the system. getNotification then builds a Notification.Builder on that
 * channel id; below API 26 it instead sets priority and sound on the builder itself. notify posts
 * the built notification through a NotificationManager fetched lazily and cached. getNotification
 * reads the channel fields the constructor set, so the helper must be built with the same extras
 * that are later passed to getNotification.
 */
package com.garrono.tusousou.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garrono.tusousou.R;
import com.garrono.tusousou.activity.ShoppingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushNotificationHelper {
    /**
     * Used for the system service lookup, the package name in sound URIs and the tap
     * PendingIntent; held for as long as the helper lives.
     */
    private Context mContext;
    // 通知渠道id
    private String mChannelId;
    // 通知渠道名字
    private String mChannelName;
    // 通知渠道描述
    private String mChannelDescription;
    // 默认通知渠道id
    public static final String DEFAULT_CHANNEL_ID = "default";
    // 默认通知渠道名字
    private static final String DEFAULT_CHANNEL_NAME = "Default Channel";
    // 默认通知渠道描述
    private static final String DEFAULT_CHANNEL_DESCRIPTION = "this is default channel!";
    /**
     * Starts null and is filled on the first getNotificationManager call, then reused.
     */
    private NotificationManager mNotificationManager;
    /**
     * Assigned only on API 26 and above; stays null on older devices, where nothing reads it.
     */
    private NotificationChannel mNotificationChannel;

    /**
     * The extra argument is the message's JSON extras string; its "sound" value decides both the
     * channel and the sound, so the same string should be given to getNotification.
     */
    public JPushNotificationHelper(Context context, String extra) {
        this.mContext = context;

        // 需要判断api是否大于等于26(8.0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 获取通知渠道id、名字、描述
            makeChannel(extra);
            // These lines run after makeChannel, so they show the id and name actually chosen,
            // including the default fallback.
            Log.e("JJJPPP","mChannelId = " +mChannelId);
            Log.e("JJJPPP","mChannelName = " +mChannelName);
            // On Android 8 and above the sound belongs to the channel rather than to each
            // notification, so one channel per sound name is used; for extras
            // {"sound":"ordernew.wav"} this creates channel "ordernew.wav", whose sound is
            // R.raw.ordernew.
            mNotificationChannel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            // 通知渠道描述
            mNotificationChannel.setDescription(mChannelDescription);
            // 设置通知出现时的声音
            mNotificationChannel.setSound(getSoundUri(context, extra), mNotificationChannel.getAudioAttributes());
            // 创建渠道管理器
            getNotificationManager().createNotificationChannel(mNotificationChannel);
        }
    }

    /**
     * 创建通知
     */
    public Notification.Builder getNotification(String title, String content, String extra) {
        // Assigned on exactly one of the two API branches below, then shared by the common
        // settings that follow.
        Notification.Builder builder;
        // 需要判断api是否大于等于26(8.0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // mChannelId was set in the constructor; on this branch the sound comes from that
            // channel, so extra is not read here.
            builder = new Notification.Builder(mContext, mChannelId);
        } else {
            // Without channels, importance and sound must be set on every notification, which is
            // why this branch uses extra directly.
            builder = new Notification.Builder(mContext);
            // 设置通知优先级
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            // 设置通知出现时的声音
            builder.setSound(getSoundUri(mContext, extra));
        }
        // Auto-cancel removes the notification from the status bar once it is tapped; a small icon
        // must be set for the notification to be shown.
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                // 设置状态栏通知图标
                .setSmallIcon(R.mipmap.ic_launcher);
        // Every notification opens ShoppingActivity regardless of its extras or its text.
        Intent intent = new Intent(this.mContext, ShoppingActivity.class);
        // Request code 0 and an identical intent make every notification share one PendingIntent.
        // FLAG_CANCEL_CURRENT cancels the previous one, so only the most recently built
        // notification keeps a working tap action into ShoppingActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this.mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        // The builder is returned unbuilt so callers can still change it before passing it to
        // notify.
        return builder;
    }

    /**
     * Posting with an id that is already showing replaces that notification instead of adding a
     * second one.
     */
    public void notify(int messageNotificationID, Notification.Builder builder) {
        // Posts nothing when no NotificationManager was obtained.
        if (this.getNotificationManager() != null) {
            this.getNotificationManager().notify(messageNotificationID, builder.build());
        }
    }

    /**
     * 获取通知管理器
     */
    private NotificationManager getNotificationManager() {
        // The first call fetches the service from mContext and caches it; on API 26 and above this
        // happens in the constructor, and later notify calls reuse it.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * 获取通知渠道id、名字、描述
     */
    private void makeChannel(String extra) {
        // Sets all three channel fields on every path: a recognised sound name becomes the id,
        // name and description unchanged, and anything else falls back to the three DEFAULT_
        // constants.
        try {
            JSONObject object = new JSONObject(extra);
            if(object.has("sound")){

                // The names are tested in the same order as in getSoundUri, so a given name picks
                // a matching channel and raw resource; a new sound needs a branch here, a matching
                // case there and a file in res/raw.
                if(object.getString("sound").equals("qyrzshtg.wav")){
                    mChannelId = "qyrzshtg.wav";
                    mChannelName = "qyrzshtg.wav";
                    mChannelDescription = "qyrzshtg.wav";
                }
                else if(object.getString("sound").equals("qyrzshsb.wav")) {
                    mChannelId = "qyrzshsb.wav";
                    mChannelName = "qyrzshsb.wav";
                    mChannelDescription = "qyrzshsb.wav";
                }
                else if(object.getString("sound").equals("shi_ming_ren_zheng_cheng_gong.wav")) {
                    mChannelId = "shi_ming_ren_zheng_cheng_gong.wav";
                    mChannelName = "shi_ming_ren_zheng_cheng_gong.wav";
                    mChannelDescription = "shi_ming_ren_zheng_cheng_gong.wav";
                }
                else if(object.getString("sound").equals("shi_ming_ren_zheng_shi_bai.wav")) {
                    mChannelId = "shi_ming_ren_zheng_shi_bai.wav";
                    mChannelName = "shi_ming_ren_zheng_shi_bai.wav";
                    mChannelDescription = "shi_ming_ren_zheng_shi_bai.wav";
                }
                else if(object.getString("sound").equals("ssbtxcg.wav")) {
                    mChannelId = "ssbtxcg.wav";
                    mChannelName = "ssbtxcg.wav";
                    mChannelDescription = "ssbtxcg.wav";
                }
                else if(object.getString("sound").equals("ssbzsdz.wav")) {
                    mChannelId = "ssbzsdz.wav";
                    mChannelName = "ssbzsdz.wav";
                    mChannelDescription = "ssbzsdz.wav";
                }
                else if(object.getString("sound").equals("txcg.wav")) {
                    mChannelId = "txcg.wav";
                    mChannelName = "txcg.wav";
                    mChannelDescription = "txcg.wav";
                }

                else if(object.getString("sound").equals("level.wav")) {
                    mChannelId = "level.wav";
                    mChannelName = "level.wav";
                    mChannelDescription = "level.wav";
                }
                else if(object.getString("sound").equals("ordercancel.wav")) {
                    mChannelId = "ordercancel.wav";
                    mChannelName = "ordercancel.wav";
                    mChannelDescription = "ordercancel.wav";
                }
                else if(object.getString("sound").equals("orderfinis.wav")) {
                    mChannelId = "orderfinis.wav";
                    mChannelName = "orderfinis.wav";
                    mChannelDescription = "orderfinis.wav";
                }
                else if(object.getString("sound").equals("ordernew.wav")) {
                    mChannelId = "ordernew.wav";
                    mChannelName = "ordernew.wav";
                    mChannelDescription = "ordernew.wav";
                }
                else if(object.getString("sound").equals("ordernorec.wav")) {
                    mChannelId = "ordernorec.wav";
                    mChannelName = "ordernorec.wav";
                    mChannelDescription = "ordernorec.wav";
                }
                else if(object.getString("sound").equals("orderreceive.wav")) {
                    mChannelId = "orderreceive.wav";
                    mChannelName = "orderreceive.wav";
                    mChannelDescription = "orderreceive.wav";
                }
                else if(object.getString("sound").equals("ordersend.wav")) {
                    mChannelId = "ordersend.wav";
                    mChannelName = "ordersend.wav";
                    mChannelDescription = "ordersend.wav";
                }
                else if(object.getString("sound").equals("outtime.wav")) {
                    mChannelId = "outtime.wav";
                    mChannelName = "outtime.wav";
                    mChannelDescription = "outtime.wav";
                }
                else if(object.getString("sound").equals("productnum.wav")) {
                    mChannelId = "productnum.wav";
                    mChannelName = "productnum.wav";
                    mChannelDescription = "productnum.wav";
                }
                else if(object.getString("sound").equals("ordernewdic.wav")) {
                    mChannelId = "ordernewdic.wav";
                    mChannelName = "ordernewdic.wav";
                    mChannelDescription = "ordernewdic.wav";
                }
                else if(object.getString("sound").equals("ordernewtip.wav")) {
                    mChannelId = "ordernewtip.wav";
                    mChannelName = "ordernewtip.wav";
                    mChannelDescription = "ordernewtip.wav";
                }
                else if(object.getString("sound").equals("orderreceivemer.wav")) {
                    mChannelId = "orderreceivemer.wav";
                    mChannelName = "orderreceivemer.wav";
                    mChannelDescription = "orderreceivemer.wav";
                }
                else
                {
                    // The "sound" key is present but its value matches none of the names above.
                    mChannelId = DEFAULT_CHANNEL_ID;
                    mChannelName = DEFAULT_CHANNEL_NAME;
                    mChannelDescription = DEFAULT_CHANNEL_DESCRIPTION;
                }

            }
            else{

                // The extras parse as JSON but have no "sound" key.
                mChannelId = DEFAULT_CHANNEL_ID;
                mChannelName = DEFAULT_CHANNEL_NAME;
                mChannelDescription = DEFAULT_CHANNEL_DESCRIPTION;
            }

        } catch (JSONException e) {
            // Malformed extras also use the default channel.
            e.printStackTrace();
            mChannelId = DEFAULT_CHANNEL_ID;
            mChannelName = DEFAULT_CHANNEL_NAME;
            mChannelDescription = DEFAULT_CHANNEL_DESCRIPTION;
        }
    }

    /**
     * 获取通知铃声
     */
    private Uri getSoundUri(Context context, String extra){

        // Returns a bundled raw resource for a known name and the system default notification
        // sound otherwise, including when the extras are not valid JSON.
        Uri defaultSoundUri;
        // Parses extra independently of makeChannel; the fallback cases mirror it, but here they
        // yield the system default notification sound.
        try {
            JSONObject object = new JSONObject(extra);
            if(object.has("sound")){


                defaultSoundUri =object.getString("sound").equals("qyrzshtg.wav") ?Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.qyrzshtg) :
                        object.getString("sound").equals("qyrzshsb.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.qyrzshsb) :
                                object.getString("sound").equals("shi_ming_ren_zheng_cheng_gong.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.shi_ming_ren_zheng_cheng_gong) :
                                        object.getString("sound").equals("shi_ming_ren_zheng_shi_bai.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.shi_ming_ren_zheng_shi_bai) :
                                                object.getString("sound").equals("ssbtxcg.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ssbtxcg) :
                                                        object.getString("sound").equals("ssbzsdz.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ssbzsdz) :
                                                                object.getString("sound").equals("txcg.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.txcg) :

                                                                        object.getString("sound").equals("level.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.level) :
                                                                                object.getString("sound").equals("ordercancel.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ordercancel) :
                                                                                        object.getString("sound").equals("orderfinis.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.orderfinis) :
                                                                                                object.getString("sound").equals("ordernew.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ordernew) :
                                                                                                        object.getString("sound").equals("ordernorec.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ordernorec) :
                                                                                                                object.getString("sound").equals("orderreceive.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.orderreceive) :
                                                                                                                        object.getString("sound").equals("ordersend.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ordersend) :
                                                                                                                                object.getString("sound").equals("outtime.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.outtime) :
                                                                                                                                        object.getString("sound").equals("productnum.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.productnum) :
                                                                                                                                                object.getString("sound").equals("ordernewdic.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ordernewdic) :
                                                                                                                                                        object.getString("sound").equals("ordernewtip.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.ordernewtip) :
                                                                                                                                                                object.getString("sound").equals("orderreceivemer.wav") ? Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.orderreceivemer)
                                                                                                                                                                        : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            else{
                // Covers extras that are valid JSON but have no "sound" key.
                defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

        }catch (JSONException e) {
       e.printStackTrace();
       defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
   }
        // Returned to the channel setup on API 26 and above, and to the builder below it.
        return defaultSoundUri;
    }

}
