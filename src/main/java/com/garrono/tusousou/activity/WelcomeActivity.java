/*
 * Splash screen that shows the app version, waits one second on a background thread, then asks the
 * version check service whether to show the preload page. The answer is stored as
 * is_show_pre_loading in shared preferences: 1 for reply code 0000, and 0 for any other code, a
 * reply that cannot be decoded, or a network failure. In each of these cases it then opens
 * ShoppingActivity and finishes itself, so the flag is saved before the next screen starts.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCheckPreLoadingBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.SharePrefUtil;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class WelcomeActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        PublicWay.activityList.add(this);

        initView();
        postDelay();
    }

    private void initView() {
        TextView tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        // Shows just "v" when the version name cannot be read.
        tv_version_name.setText("v" + this.getVersionName(WelcomeActivity.this));
    }

    private void postDelay() {
        // The one-second wait runs off the main thread, and the request is started from that
        // worker thread; if the sleep is interrupted, no request is made and no screen change
        // follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    checkPreLoading();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 检查版本，决定是否显示预加载页
     */
    private void checkPreLoading() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoCheckPreLoadingBean checkLogin = new GoCheckPreLoadingBean();
        // The platform is sent as 1, and the version name rather than a numeric code goes into
        // versionCode.
        checkLogin.setPlatform("1");
        checkLogin.setVersionCode(getVersionName(WelcomeActivity.this));
        Gson gson = new Gson();
        //进行JSON转换
        final String checkLogin_Json = gson.toJson(checkLogin);
        Log.e("WelcomeActivity", "params : " + checkLogin_Json);
        // Only params is sent here, with no app key.
        params.put("params", checkLogin_Json);
        kjh.post(Constant.getServiceUrl().concat("/checkversion"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Log.e("WelcomeActivity", "checkPreLoading" + t);
                    // Escapes percent signs not followed by two hex digits as %25, so URLDecoder
                    // does not throw on them.
                    String t2 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String telString1 = URLDecoder.decode(t2, "utf-8");
                    Gson gson = new Gson();
                    BackRespondBean User = gson.fromJson(telString1, BackRespondBean.class);
                    if (User.getCode().equals("0000")) {
                        SharePrefUtil.saveInt(WelcomeActivity.this, "is_show_pre_loading", 1);
                    } else {
                        SharePrefUtil.saveInt(WelcomeActivity.this, "is_show_pre_loading", 0);
                    }
                    jumpToShop();
                    finish();
                } catch (Exception e) {
                    // A reply that cannot be decoded or parsed is treated like a non-success code:
                    // the flag is set to 0 and the shop screen opens.
                    e.printStackTrace();
                    SharePrefUtil.saveInt(WelcomeActivity.this, "is_show_pre_loading", 0);
                    jumpToShop();
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                SharePrefUtil.saveInt(WelcomeActivity.this, "is_show_pre_loading", 0);
                jumpToShop();
                finish();
            }
        });
    }

    private void jumpToShop() {

        Intent shop = new Intent(WelcomeActivity.this, ShoppingActivity.class);
        startActivity(shop);
    }

    /**
     * 获得软件版本名字
     */
    private String getVersionName(Context context) {
        // Returns the empty string when the package info cannot be read.
        String versionname = "";
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionname = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionname;
    }
}
