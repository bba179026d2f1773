/*
 * Shows a startup advertisement screen that closes itself after a four-second countdown, or sooner
 * when the countdown label is tapped. onCreate binds the image and label, sends the startPage
 * request, then starts the timer. The request and the countdown run side by side, so the timer can
 * close the screen before any reply arrives. On a success reply the image is loaded, tapping it
 * opens AdvertisementDetailActivity with the reply's url, and the reply's isOpen flag is saved to
 * the TUSOUSOU preferences. Pausing cancels the timer and returning restarts it.
 */
package com.garrono.tusousou.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackWelcomeBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class AdvertisementActivity extends MyBaseActivity {
    /**
     * Used by the skip click, onPause and onRestart, but created only in onCreate, so those
     * callbacks rely on onCreate having run first.
     */
    private CountDownTimer countDownTimer;
    private ImageView iv_advertisement;
    private TextView tv_countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_advertisement);
        PublicWay.activityList.add(this);
        iv_advertisement = (ImageView) this.findViewById(R.id.iv_advertisement);
        tv_countDownTimer = (TextView) this.findViewById(R.id.tv_countDownTimer);
        advertisement();
        // Runs 4000 ms with a tick every 1000 ms. Each tick shows the whole seconds left, so 2500
        // ms remaining shows 跳过2 through integer division.
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_countDownTimer.setText("跳过" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        countDownTimer.start();
        tv_countDownTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from calling finish a second time after the
                // manual skip.
                countDownTimer.cancel();
                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks while the screen is hidden, including when the detail screen is opened
        // from the image.
        countDownTimer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // start() counts again from the full 4000 ms, not from where the pause stopped it, so the
        // countdown is shown again from the beginning.
        countDownTimer.start();
    }

    /**
     * 广告页接口
     */
    public void advertisement() {
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 3000;
        config.cacheTime = 0;//不进行缓存
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final Gson gson = new Gson();
        params.put("appkey", Constant.getAppKey());
        params.put("params", "");
        System.out.println("广告页接口----地址：" + Constant.getServiceUrl().concat("/set/startPage"));
        kjh.post(Constant.getServiceUrl().concat("/set/startPage"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Any % not followed by two hex digits becomes %25, so URLDecoder.decode does
                    // not reject it. For example, 50% becomes 50%25 and decodes back to 50%. The
                    // decode also turns + into a space.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    // The reply is read twice: first as BackRespondBean for code and msg, then
                    // below as a JSONObject whose data string Gson maps to BackWelcomeBean.
                    BackRespondBean brb = gson.fromJson(t, BackRespondBean.class);
                    if (brb.getCode().equals("0000")) {
                        System.out.println("广告页接口----成功：" + brb.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            final BackWelcomeBean backWelcomeBean = gson.fromJson(jsonObject.getString("data"), BackWelcomeBean.class);
                            // Without both an image path and a target url, nothing is shown or
                            // made clickable and isOpen is not stored, so any value saved earlier
                            // stays in place.
                            if (TextUtils.isEmpty(backWelcomeBean.getImage()) || TextUtils.isEmpty(backWelcomeBean.getUrl())) {
                                return;
                            }
                            // The image path from the reply is appended to a fixed host, and the
                            // welcome mipmap is shown until the load completes.
                            Glide.with(AdvertisementActivity.this).load("http://www.appserver.example" + backWelcomeBean.getImage()).placeholder(R.mipmap.welcome).into(iv_advertisement);
                            iv_advertisement.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(AdvertisementActivity.this, AdvertisementDetailActivity.class);
                                    intent.putExtra("url", backWelcomeBean.getUrl());
                                    startActivity(intent);
                                    // Finishing here removes the ad screen, so going back from the
                                    // detail screen does not return to it.
                                    finish();
                                }
                            });
                            SharedPreferences mSharedPreferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            // Stored under the key isOpen in the private TUSOUSOU file. commit
                            // writes synchronously on this callback.
                            editor.putInt("isOpen", backWelcomeBean.getIsOpen());
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        System.out.println("广告页接口----失败：" + brb.getMsg());
                    }
                } catch (Exception e) {
                    // Failures in decoding or parsing are printed and otherwise ignored, and the
                    // countdown still closes the screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A network failure is only logged, and the screen still closes when the countdown
                // ends.
                System.out.println("广告页接口----返回值：" + strMsg);

            }
        });

    }
}
