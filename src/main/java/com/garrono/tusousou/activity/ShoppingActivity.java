/*
 * Mall home screen with tab icons to other sections and a label for the current city. onCreate
 * starts a one-shot location request: the first fix unregisters the listener, stops the service,
 * writes city, coordinates and address into MainActivity's static fields, updates the label and
 * asks the mall fragment to reload merchants. The label shows a saved selected city when there is
 * one and the located city otherwise, and onRestart re-reads the saved selection. The back key
 * uses a two-press exit: the first press shows a hint and sets a static flag that ExitHandler
 * clears after two seconds, and a second press inside that window finishes the screen.
 */
package com.garrono.tusousou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.fragment.IndexMallFragment;
import com.garrono.tusousou.service.LocationService;
import com.garrono.tusousou.utils.MyApplication;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.SharePrefUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class ShoppingActivity extends MyBaseActivity implements View.OnClickListener {

    private ImageView iv_mine;
    private ImageView iv_sign;
    private ImageView iv_jijian;
    private ImageView iv_qujian;
    private ImageView iv_shangcheng;
    /**
     * Static, so it is shared by every instance of this screen; it is true only during the
     * two-second window after the first back press.
     */
    private static boolean isExit = false;
    private ExitHandler exitHandler;
    private Context mContext;
    public static String cityName_location="";//由定位的城市名称
    public static String cityName_select="";//选择的城市名称
    private TextView tv_location;
    /**
     * Kept so onDestroy can unregister it if no location fix ever arrived.
     */
    private BDLocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        PublicWay.activityList.add(this);
        exitHandler = new ExitHandler(this);
        initview();
        mContext = ShoppingActivity.this;
        // 定位当前城市：城市列表以它为当前城市，未选择城市时显示它
        final LocationService locationService = ((MyApplication) getApplication()).locationService;
        locationService.registerListener(locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Unregistering and stopping first means only the first fix is handled.
                locationService.unregisterListener(this);
                locationService.stop();
                // 商城页、下单与开店读取MainActivity的定位
                MainActivity.cityName_location = location == null || location.getCity() == null ? "选择城市" : location.getCity();
                // Coordinates and address are overwritten only for a non-null location, otherwise
                // their previous values stay.
                if (location != null) {
                    MainActivity.longitude = location.getLongitude();
                    MainActivity.latitude = location.getLatitude();
                    MainActivity.address_location = location.getAddrStr();
                }
                // A non-empty selected city takes precedence over the located one.
                tv_location.setText(MainActivity.cityName_select.equals("") ? MainActivity.cityName_location : MainActivity.cityName_select);
                ((IndexMallFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_shangcheng)).selectedMerchants(false);
            }
        });
        // Started after the listener is registered, so the first fix has a receiver.
        locationService.start();
        // 启动广告每次启动只显示一次
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("is_show_pre_loading", 0) == 1) {
            // The flag is cleared before the ad screen opens, so it shows once until something
            // sets it back to 1.
            SharePrefUtil.saveInt(this, "is_show_pre_loading", 0);
            startActivity(new Intent(this, AdvertisementActivity.class));
        }
    }

    private void initview() {
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        iv_jijian = (ImageView) findViewById(R.id.iv_jijian);
        iv_qujian = (ImageView) findViewById(R.id.iv_qujian);
        iv_shangcheng = (ImageView) findViewById(R.id.iv_shangcheng);
        tv_location = (TextView) findViewById(R.id.tv_location);
        iv_mine.setOnClickListener(this);
        iv_sign.setOnClickListener(this);
        iv_jijian.setOnClickListener(this);
        iv_qujian.setOnClickListener(this);
        iv_shangcheng.setOnClickListener(this);
        tv_location.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).locationService.unregisterListener(locationListener);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 获得选择的城市名称
        SharedPreferences sharedPreferences = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE);
        // An empty default means no city was chosen, and the label falls back to the located city.
        MainActivity.cityName_select = sharedPreferences.getString("cityName","");
        if(!MainActivity.cityName_select.equals("")){
            tv_location.setText(MainActivity.cityName_select);
        }else{
            tv_location.setText(MainActivity.cityName_location);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 商城
            case R.id.iv_shangcheng:
                // The mall tab is this screen, so tapping it does nothing.
                break;
            // 签到
            case R.id.iv_sign:
                Intent intent_sign = new Intent();
                // A missing isLogin reads as 2; only 1 counts as logged in, and anything else
                // sends the user to login.
                if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                    intent_sign.setClass(mContext, SignActivity.class);
                } else {
                    intent_sign.setClass(mContext, LoginActivity.class);
                }
                startActivity(intent_sign);
                break;
            // 我的
            case R.id.iv_mine:
                SharedPreferences settings = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                int isLogin = settings.getInt("isLogin", 2);
                if (isLogin == 1) {
                    Intent intent1 = new Intent();
                    intent1.setClass(mContext, MineActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClass(mContext, LoginActivity.class);
                    startActivity(intent2);
                }
                break;
            // 取件
            case R.id.iv_qujian:
                startActivity(new Intent(mContext, RecycleActivity.class));
                // Transition animation is turned off and this screen finished, so switching tabs
                // replaces it rather than stacking it.
                overridePendingTransition(0, 0);
                finish();
                break;
            // 寄件
            case R.id.iv_jijian:
                startActivity(new Intent(mContext, SenderActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            // 选择城市列表
            case R.id.tv_location:
                Intent intent2 = new Intent();
                intent2.setClass(mContext, CityListActivity.class);
                // Passes the located city, not the selected one.
                intent2.putExtra("cityName",MainActivity.cityName_location);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // super is skipped for back, so the default back action does not run and exit() alone
            // decides whether to close.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 退出应用程序
    public void exit() {
        if (!isExit) {
            isExit = true;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main), "再按一次退出应用程序", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.snackbarcolor));
            snackbar.show();
            // Arms a 2000 ms window; ExitHandler resets isExit when the message is delivered.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // Second press inside the window.
            finish();
        }
    }

    /**
     * Static nested handler whose only job here is to set isExit back to false when the delayed
     * message arrives.
     */
    static class ExitHandler extends Handler {
        Activity context;

        public ExitHandler(Activity context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    }
}
