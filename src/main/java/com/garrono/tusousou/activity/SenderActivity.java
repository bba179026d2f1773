/*
 * Runs the screen where a user enters sender and receiver details, picks an item category and a
 * weight, and places a delivery order. onStart registers a listener on the app-wide location
 * service and starts it, after the coarse-location permission is granted on API 23 and up. The
 * first result fills the sender address and the city label, stops the service and calls home(),
 * which posts the shown city to "/user/Home" and stores flags such as isNotPay. onResume reloads
 * both contact blocks from the "CITY_NAME_SELECT" preferences, and the order button posts a
 * GoOrderBean to "/order/placeAnOrder" before opening ConfirmOrderActivity. Many fields are public
 * static, so they outlive an instance and can be reached without one.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackHomeBean;
import com.garrono.tusousou.bean.BackOrderBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoHomeBackBean;
import com.garrono.tusousou.bean.GoOrderBean;
import com.garrono.tusousou.service.LocationService;
import com.garrono.tusousou.service.UpdateService;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.MyApplication;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Login state is read from the "isLogin" int in the "TUSOUSOU" preferences. Only the value 1
 * counts as logged in, and a missing key reads as 2. Every branch that needs a user sends a
 * logged-out user to LoginActivity instead.
 */
public class SenderActivity extends MyBaseActivity {

    /**
     * The _ji labels supply the sender fields of the order (name, phone, location) and the _shou
     * labels supply the address fields. The order button validates their shown text, so the text
     * must hold real values and not placeholders.
     */
    private TextView tv_location, tv_name_ji, tv_phone_ji, tv_addBook_ji, tv_name_shou, tv_phone_shou, tv_addBook_shou,
            tv_shipinyinliao, tv_xianhua, tv_wenjian, tv_shuiguo, tv_qita, tv_sousouCoin;
    /**
     * Static so home() can switch its caption from the network callback. The caption depends on
     * the stored isNotPay flag.
     */
    public static Button bt_order;
    private EditText et_weight;
    private ImageView iv_mine, iv_sign, iv_jijian, iv_qujian, iv_shangcheng, iv_plus, iv_minus;
    private RelativeLayout rl_bg_ji, rl_bg_shou;
    /**
     * Static, written both by the location listener and by onResume.
     */
    public static TextView tv_address_ji;
    private TextView tv_address_shou;
    /**
     * Kept in step with et_weight by the text watcher and by the plus and minus buttons. The
     * watcher keeps it at 1 or more, and only the plus button enforces the 99 ceiling. It is sent
     * as the order weight.
     */
    private int weight = 1;
    /**
     * Takes a value from 1 to 5, set by the five category labels. It starts at 5, which is the
     * value the tv_qita click sets, and is sent as commoditiesType.
     */
    private int mailingType = 5;
    private LocationService locationService;
    /**
     * Boxed Doubles that stay null until the first location result arrives.
     */
    public static Double longitude;
    public static Double latitude;
    /**
     * Set from the location result's address. The listener and onResume check it for null before
     * showing it.
     */
    public static String address_location = "";
    public static String cityName_location = "";
    /**
     * Loaded from preferences in onRestart. When it is non-empty it takes priority over the
     * located city name on tv_location.
     */
    public static String cityName_select = "";
    /**
     * Editor for the "CITY_NAME_SELECT" file, shared by the sender and receiver click handlers to
     * write the current contact fields back before editing.
     */
    private SharedPreferences.Editor editor;
    /**
     * Mirror the "CITY_NAME_SELECT" keys that onResume reads. An empty str_address_ji means no
     * saved sender, so the located address is used instead.
     */
    public static String str_name_ji = "", str_phone_ji = "", str_address_ji = "", str_addressDetail_ji = "";
    public static String str_name_shou = "", str_phone_shou = "", str_address_shou = "", str_addressDetail_shou = "";
    /**
     * Coordinates stored as strings for GoOrderBean. The sender pair comes either from preferences
     * or from the current fix, to match whichever address is shown.
     */
    public static String ji_latitude = "", ji_longitude = "", ji_shou_latitude = "", ji_shou_longitude = "";
    private ExitHandler exitHandler;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Static and shared with ExitHandler, which clears it two seconds after the first back press.
     */
    private static boolean isExit;
    /**
     * Amount returned by home(). A non-empty value triggers the reward dialog.
     */
    private String sousou = "";
    public static SenderActivity sendActivity;
    /**
     * Requested together under request code 2. Only the coarse permission is checked when deciding
     * whether to start location.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 获取结果监听器--定位结果,异步获取
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A result is used only when it is non-null and its type is not 167. Either way, the
            // listener is removed, the service is stopped and home() is called, so one delivery
            // per start drives the home request.
            if (location != null && location.getLocType() != 167) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                address_location = location.getAddrStr();
                // A saved sender address wins over the located one. The located coordinates are
                // copied into ji_longitude and ji_latitude only when the located address is the
                // one displayed, so the order sends coordinates that match the shown text.
                if (!"".equals(str_address_ji)) {
                    tv_address_ji.setText(str_address_ji + str_addressDetail_ji);
                } else {
                    if (address_location != null) {
                        tv_address_ji.setText(address_location);
                        ji_longitude = String.valueOf(longitude);
                        ji_latitude = String.valueOf(latitude);
                    }
                }
                // A null city becomes the "选择城市" placeholder. If no city was selected, that
                // placeholder is what tv_location shows and what home() then sends.
                cityName_location = location.getCity() == null ? "选择城市" : location.getCity();
                if (!cityName_select.equals("")) {
                    tv_location.setText(cityName_select);
                } else {
                    tv_location.setText(cityName_location);
                }
            }
            if (locationService != null) {
                // 注销掉监听
                locationService.unregisterListener(mListener);
                // 停止定位服务
                locationService.stop();
            }
            // Called after tv_location is set, because home() sends tv_location's current text as
            // the city filter.
            home();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender);
        // Adds this instance to the shared PublicWay list.
        PublicWay.activityList.add(this);
        // Static self-reference so the instance can be reached without passing it around.
        sendActivity = this;
        // Created before any back press can reach exit(), which posts to it.
        exitHandler = new ExitHandler(this);
        initview();
        Intent intent = new Intent();
        intent.setClass(SenderActivity.this, UpdateService.class);
        // UpdateService is started on every creation of this activity.
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // -----------location config ------------
        locationService = ((MyApplication) getApplication()).locationService;
        // 注册监听
        locationService.registerListener(mListener);
        // Registration and start happen on every onStart, paired with the unregister and stop in
        // onStop and in the listener.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // On API 23 and up, location starts only once coarse permission is held. Otherwise the
        // request is made with code 2 and onRequestPermissionsResult decides whether to start.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCoarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCoarse != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
            } else {
                locationService.start();
            }
        } else {
            locationService.start();
        }
        // Push is resumed only when the user is logged in and "switch_push" is not 2. A missing
        // key reads as 2, so push stays paused by default.
        int isLogin = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2);
        int swithc_push = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("switch_push", 2);
        if (isLogin == 1 && swithc_push != 2) {
            JPushInterface.resumePush(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //初始化城市名称
        cityName_select = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("cityName", "");
        // A city the user selected beats the located one. Otherwise the last located name is
        // shown, which is empty before any fix.
        if (!cityName_select.equals("")) {
            tv_location.setText(cityName_select);
        } else {
            tv_location.setText(cityName_location);
        }
    }

    private void initview() {
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        iv_jijian = (ImageView) findViewById(R.id.iv_jijian);
        iv_qujian = (ImageView) findViewById(R.id.iv_qujian);
        iv_shangcheng = (ImageView) findViewById(R.id.iv_shangcheng);
        tv_sousouCoin = (TextView) findViewById(R.id.tv_sousouCoin);
        tv_location = (TextView) findViewById(R.id.tv_location);
        // Obtained once and reused by the click handlers, each of which commits its own writes.
        editor = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit();

        rl_bg_ji = (RelativeLayout) findViewById(R.id.rl_bg_ji);
        rl_bg_shou = (RelativeLayout) findViewById(R.id.rl_bg_shou);
        tv_name_ji = (TextView) findViewById(R.id.tv_name_ji);
        tv_phone_ji = (TextView) findViewById(R.id.tv_phone_ji);
        tv_address_ji = (TextView) findViewById(R.id.tv_address_ji);
        tv_addBook_ji = (TextView) findViewById(R.id.tv_addBook_ji);
        tv_name_shou = (TextView) findViewById(R.id.tv_name_shou);
        tv_phone_shou = (TextView) findViewById(R.id.tv_phone_shou);
        tv_address_shou = (TextView) findViewById(R.id.tv_address_shou);
        tv_addBook_shou = (TextView) findViewById(R.id.tv_addBook_shou);
        tv_shipinyinliao = (TextView) findViewById(R.id.tv_shipinyinliao);
        tv_xianhua = (TextView) findViewById(R.id.tv_xianhua);
        tv_wenjian = (TextView) findViewById(R.id.tv_wenjian);
        tv_shuiguo = (TextView) findViewById(R.id.tv_shuiguo);
        tv_qita = (TextView) findViewById(R.id.tv_qita);
        iv_minus = (ImageView) findViewById(R.id.iv_minus);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        et_weight = (EditText) findViewById(R.id.et_weight);
        bt_order = (Button) findViewById(R.id.bt_order);
        // Forces the weight field to a positive value as the user types.
        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text or a leading zero resets the field to "1". For example, typing "05"
                // leads to setText("1"), which fires this watcher again with "1". That value
                // passes the check, so weight becomes 1 and the recursion stops.
                if (et_weight.getText().toString().startsWith("0") || et_weight.getText().toString().equals("")) {
                    et_weight.setText("1");
                    weight = 1;
                } else {
                    // Any other text is parsed directly. The 99 ceiling is not applied here, only
                    // in the plus button.
                    weight = Integer.parseInt(et_weight.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // One listener instance serves every clickable view and dispatches on the view id.
        MyClick click = new MyClick();
        rl_bg_ji.setOnClickListener(click);
        rl_bg_shou.setOnClickListener(click);
        tv_addBook_ji.setOnClickListener(click);
        tv_addBook_shou.setOnClickListener(click);
        tv_shipinyinliao.setOnClickListener(click);
        tv_xianhua.setOnClickListener(click);
        tv_wenjian.setOnClickListener(click);
        tv_shuiguo.setOnClickListener(click);
        tv_qita.setOnClickListener(click);
        iv_minus.setOnClickListener(click);
        iv_plus.setOnClickListener(click);
        bt_order.setOnClickListener(click);
        tv_location.setOnClickListener(click);
        iv_jijian.setOnClickListener(click);
        iv_qujian.setOnClickListener(click);
        iv_shangcheng.setOnClickListener(click);
        iv_mine.setOnClickListener(click);
        iv_sign.setOnClickListener(click);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //初始化寄件人信息
        str_name_ji = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("name_ji", "");
        str_phone_ji = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("phone_ji", "");
        str_address_ji = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("address_ji", "");
        str_addressDetail_ji = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("addressDetail_ji", "");
        //初始化收件人信息
        str_name_shou = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("name_shou_ji", "");
        str_phone_shou = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("phone_shou_ji", "");
        str_address_shou = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("address_shou_ji", "");
        str_addressDetail_shou = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("addressDetail_shou_ji", "");
        // With a saved sender address, the labels show it and the coordinates come from the
        // "longitude_ji" and "latitude_ji" keys, so they match the saved address.
        if (!"".equals(str_address_ji)) {
            tv_name_ji.setText(str_name_ji);
            // The "+86" prefix is exactly what order() strips with substring(3, 14).
            tv_phone_ji.setText("+86" + str_phone_ji);
            tv_address_ji.setText(str_address_ji + str_addressDetail_ji);
            ji_longitude = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("longitude_ji", "");
            ji_latitude = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("latitude_ji", "");
        } else {
            // Without a saved sender, the located address and current coordinates fill the block,
            // as the location listener does.
            if (address_location != null) {
                tv_address_ji.setText(address_location);
                ji_longitude = String.valueOf(longitude);
                ji_latitude = String.valueOf(latitude);
            }
        }
        // The receiver block has no location fallback. Without a saved address its labels keep
        // their placeholders, which fail the order check.
        if (!"".equals(str_address_shou)) {
            tv_name_shou.setText(str_name_shou);
            tv_phone_shou.setText("+86" + str_phone_shou);
            tv_address_shou.setText(str_address_shou + str_addressDetail_shou);
            ji_shou_longitude = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("longitude_shou_ji", "");
            ji_shou_latitude = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("latitude_shou_ji", "");
        }
    }

    //关闭所有图标
    private void closeIcon() {
        // Sets all five category labels to their dark icons. Each category click calls this before
        // lighting its own icon, so only the chosen one is shown lit.
        tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.yinliao_dark), null, null);
        tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.xianhua_dark), null, null);
        tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.wenjian_dark), null, null);
        tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.shuiguo_dark), null, null);
        tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.qita_dark), null, null);
    }

    //下单
    private void order() {
        //加载动画
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        // A new dialog is built per order and dismissed in both the success and failure callbacks.
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        //超时时间
        HttpConfig.TIMEOUT = 1000 * 8;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        // TIMEOUT is a static field, so the 8000 ms value above applies to HttpConfig class-wide.
        // cacheTime is set to 0 on this instance only.
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        final HttpParams params = new HttpParams();
        GoOrderBean httpBean = new GoOrderBean();
        // An absent userId is sent as an empty string.
        httpBean.setUserId(getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // orderType 1 is sent here and is also passed as the "orderType" extra to
        // ConfirmOrderActivity.
        httpBean.setOrderType(1);
        httpBean.setLongitude_ji(SenderActivity.ji_longitude);
        httpBean.setLatitude_ji(SenderActivity.ji_latitude);
        httpBean.setLongitude_shou(SenderActivity.ji_shou_longitude);
        httpBean.setLatitude_shou(SenderActivity.ji_shou_latitude);
        httpBean.setSenderName(tv_name_ji.getText().toString());
        // Drops the 3-character "+86" prefix and keeps the next 11 characters, indexes 3 to 13.
        // The order button requires a length of at least 14, so this cannot run past the end.
        httpBean.setSenderPhone(tv_phone_ji.getText().toString().substring(3, 14));
        httpBean.setSenderLocation(tv_address_ji.getText().toString());
        httpBean.setAddressName(tv_name_shou.getText().toString());
        httpBean.setAddressPhone(tv_phone_shou.getText().toString().substring(3, 14));
        httpBean.setAddressLocation(tv_address_shou.getText().toString());
        // The category and weight come from the last click or edit, with defaults of 5 and 1.
        httpBean.setCommoditiesType(mailingType);
        httpBean.setWeight(weight);

        Gson gson = new Gson();
        //转Json
        String json = gson.toJson(httpBean);
        System.out.println("下单接口----输入值：" + json);
        // The request is a form with the app key and the whole bean as one JSON string under
        // "params".
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        System.out.println("下单接口----地址：" + Constant.getServiceUrl().concat("/order/placeAnOrder"));
        kjh.post(Constant.getServiceUrl().concat("/order/placeAnOrder"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed before parsing, so the dialog closes even if decoding or parsing
                // throws below.
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("下单接口----返回值：" + t);
                    // Escapes every "%" not followed by two hex digits so URLDecoder does not
                    // reject it. For example, "50%" becomes "50%25" and decodes back to "50%",
                    // while "%41" is left as is.
                    String newurl = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String str = URLDecoder.decode(newurl, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(str, BackRespondBean.class);
                    // Only "0000" is treated as success. Any other code shows the server's message
                    // in a snackbar.
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("下单接口----成功：" + backRespondBean.getMsg());
                        try {
                            //将数据转换成JSONObject类型数据
                            JSONObject jsonObject = new JSONObject(str);
                            //将Data节点中的数据传给backOrderBean
                            BackOrderBean backOrderBean = gson.fromJson(jsonObject.getString("data"), BackOrderBean.class);
                            Intent intent = new Intent(SenderActivity.this, ConfirmOrderActivity.class);
                            intent.putExtra("orderId", backOrderBean.getOrderId());
                            intent.putExtra("orderCount", backOrderBean.getOrderCount());
                            intent.putExtra("directSendMoney", backOrderBean.getDirectSendMoney());
                            intent.putExtra("orderType", 1);
                            intent.putExtra("instance", backOrderBean.getInstance());
                            // ConfirmOrderActivity receives the order id, count, direct-send
                            // money, instance and type 1 as extras.
                            startActivity(intent);
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
                            // The order code is stored in "TUSOUSOU" after the confirm screen has
                            // been started.
                            editor.putString("orderCode", backOrderBean.getOrderCode());
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_sender), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_sender), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Transport failure: the loading dialog is closed and a generic failure snackbar
                // is shown.
                super.onFailure(errorNo, strMsg);
                System.out.println("下单接口----返回值：" + strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_sender), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //退出提示
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never passed to super, so the activity finishes only through
        // exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出
    public void exit() {
        // First press: the flag is set, a hint is shown, and message 0 is scheduled for 2000 ms
        // later to clear the flag. A second press before then calls finish(). For example, presses
        // 1.5 s apart exit, while presses 2.5 s apart show the hint again.
        if (!isExit) {
            isExit = true;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.activity_sender), "再按一次退出应用程序", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
            snackbar.show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /**
     * Static nested handler that keeps an Activity reference. handleMessage uses only the static
     * flag.
     */
    static class ExitHandler extends Handler {
        Activity context;

        public ExitHandler(Activity context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears the flag for any message, so the next back press starts a new two-second
            // window.
            SenderActivity.isExit = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onStart so no location updates arrive while the screen
        // is stopped. The next onStart registers again.
        if (locationService != null) {
            // 注销掉监听
            locationService.unregisterListener(mListener);
            // 停止定位服务
            locationService.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the whole "CITY_NAME_SELECT" file: the selected city, both contact blocks and
        // their coordinates. A later instance therefore starts without saved entries.
        getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
    }

    public class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_plus:
                    // Reads the current field text rather than weight. For example, 98 becomes 99,
                    // and at 99 the press only shows a snackbar.
                    if (Integer.parseInt(et_weight.getText().toString()) >= 99) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_sender), "不能大于99kg", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        weight = Integer.parseInt(et_weight.getText().toString());
                        weight += 1;
                        et_weight.setText(String.valueOf(weight));
                    }
                    break;
                case R.id.iv_mine:
                    //判断登录状态
                    if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        Intent intent = new Intent();
                        intent.setClass(SenderActivity.this, MineActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SenderActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_minus:
                    // Floor of 1. For example, 2 becomes 1, and at 1 the press only shows a
                    // snackbar.
                    if (Integer.parseInt(et_weight.getText().toString()) <= 1) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_sender), "不能小于1kg", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        weight = Integer.parseInt(et_weight.getText().toString());
                        weight -= 1;
                        et_weight.setText(String.valueOf(weight));
                    }
                    break;
                case R.id.rl_bg_ji:
                    //判断登录状态
                    if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        // The sender block opens PerfectInformationActivity with type 2, after
                        // committing the in-memory sender fields under the keys onResume reads
                        // back.
                        Intent intent = new Intent(SenderActivity.this, PerfectInformationActivity.class);
                        intent.putExtra("perfectInformationType", 2);
                        editor.putString("name_ji", str_name_ji);
                        editor.putString("phone_ji", str_phone_ji);
                        editor.putString("address_ji", str_address_ji);
                        editor.putString("addressDetail_ji", str_addressDetail_ji);
                        editor.commit();
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SenderActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_bg_shou:
                    //判断登录状态
                    if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        // The receiver block uses type 12 and the "_shou_ji" keys. It is otherwise
                        // identical to the sender case.
                        Intent intent = new Intent(SenderActivity.this, PerfectInformationActivity.class);
                        intent.putExtra("perfectInformationType", 12);
                        editor.putString("name_shou_ji", str_name_shou);
                        editor.putString("phone_shou_ji", str_phone_shou);
                        editor.putString("address_shou_ji", str_address_shou);
                        editor.putString("addressDetail_shou_ji", str_addressDetail_shou);
                        editor.commit();
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SenderActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_addBook_ji:
                    //判断登录状态
                    if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        // Address book with type 2 for the sender block; tv_addBook_shou below
                        // passes 12 for the receiver block.
                        Intent intent = new Intent(SenderActivity.this, AddressBookActivity.class);
                        intent.putExtra("addressBookType", 2);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SenderActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_addBook_shou:
                    //判断登录状态
                    if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        Intent intent = new Intent(SenderActivity.this, AddressBookActivity.class);
                        intent.putExtra("addressBookType", 12);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(SenderActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_xianhua:
                    // Each category click sets its own mailingType and lights only its own icon.
                    mailingType = 2;
                    closeIcon();
                    tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(SenderActivity.this, R.mipmap.xianhua_light), null, null);
                    break;
                case R.id.tv_shipinyinliao:
                    mailingType = 1;
                    closeIcon();
                    tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(SenderActivity.this, R.mipmap.yinliao_light), null, null);
                    break;
                case R.id.tv_wenjian:
                    mailingType = 3;
                    closeIcon();
                    tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(SenderActivity.this, R.mipmap.wenjian_light), null, null);
                    break;
                case R.id.tv_shuiguo:
                    mailingType = 4;
                    closeIcon();
                    tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(SenderActivity.this, R.mipmap.shuiguo_light), null, null);
                    break;
                case R.id.tv_qita:
                    mailingType = 5;
                    closeIcon();
                    tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(SenderActivity.this, R.mipmap.qita_light), null, null);
                    break;
                case R.id.tv_location:
                    // The city list is given the located city name, not the selected one.
                    Intent intent = new Intent();
                    intent.setClass(SenderActivity.this, CityListActivity.class);
                    intent.putExtra("cityName", cityName_location);
                    startActivity(intent);
                    break;
                case R.id.iv_qujian:
                    // Switches to RecycleActivity with no transition animation and finishes this
                    // screen.
                    Intent intent1 = new Intent(SenderActivity.this, RecycleActivity.class);
                    startActivity(intent1);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case R.id.iv_shangcheng:
                    // Same switch pattern as above, for ShoppingActivity.
                    Intent intent2 = new Intent(SenderActivity.this, ShoppingActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case R.id.bt_order:
                    //下单
                    if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        // An "isNotPay" value of "1", stored by home(), sends the user to
                        // MyOrderActivity instead of placing a new order.
                        if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("isNotPay", "").equals("1")) {
                            Intent intent_indent = new Intent();
                            intent_indent.setClass(SenderActivity.this, MyOrderActivity.class);
                            startActivity(intent_indent);
                        } else {
                            // The labels are compared against their placeholder texts as well as
                            // empty text. A field still showing its placeholder counts as not
                            // filled in, for both the sender and the receiver block. A phone
                            // shorter than "+86" and 11 digits counts as not filled in too.
                            if (!tv_name_ji.getText().toString().equals("寄件人姓名") && !"".equals(tv_name_ji.getText().toString()) &&
                                    !tv_phone_ji.getText().toString().equals("寄件人电话") && tv_phone_ji.getText().toString().length() >= 14 &&
                                    !tv_address_ji.getText().toString().equals("寄件人地址") && !"".equals(tv_address_ji.getText().toString())) {
                                // Reached only when the sender block passes. The receiver block is
                                // then checked the same way, and only if both pass is order()
                                // called.
                                if (!tv_name_shou.getText().toString().equals("收件人姓名") && !"".equals(tv_name_shou.getText().toString()) &&
                                        !tv_phone_shou.getText().toString().equals("收件人电话") && tv_phone_shou.getText().toString().length() >= 14 &&
                                        !tv_address_shou.getText().toString().equals("收件人地址") && !"".equals(tv_address_shou.getText().toString())) {
                                    order();
                                } else {
                                    Snackbar snackbar = Snackbar
                                            .make(findViewById(R.id.activity_sender), "请完善收件人信息", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(R.id.activity_sender), "请完善寄件人信息", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                        }
                    } else {
                        Intent intent_login = new Intent();
                        intent_login.setClass(SenderActivity.this, LoginActivity.class);
                        startActivity(intent_login);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the request made in onStart. The coarse permission is rechecked rather
        // than reading grantResults.
        if (requestCode == 2) {
            int permissionCoarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCoarse != PackageManager.PERMISSION_GRANTED) {
                // Still denied and the system no longer offers a rationale, so asking again would
                // not prompt. The dialog leads to this app's system settings page instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SenderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("请在权限管理中开启定位权限，需要获取您当前所在的城市。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" URI with this app's package name opens its details page
                            // in system settings.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                    builder.show();
                } else {
                    // A rationale is still allowed, so the permission is requested again with the
                    // same code. This can repeat until the user grants it or stops being asked.
                    ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
                }
            } else {
                // Granted, so location starts and the listener's first result goes on to call
                // home().
                locationService.start();
            }
        }
    }

    /**
     * 首页接口
     */
    private void home() {
        //超时时间
        HttpConfig.TIMEOUT = 1000 * 8;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        // Same client setup as order(): the static 8000 ms timeout and a cacheTime of 0 on this
        // instance.
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        final HttpParams params = new HttpParams();
        GoHomeBackBean httpBean = new GoHomeBackBean();
        // An empty userId is sent when logged out. The city filter below still lets the request
        // run.
        httpBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        //按当前显示的城市筛选（不登录也可用）
        httpBean.setCityName(tv_location.getText().toString());
        Gson gson = new Gson();
        //转Json
        String json = gson.toJson(httpBean);
        System.out.println("首页接口----输入值：" + json);
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        // userId and accessToken are also sent as separate form fields, outside the JSON in
        // "params".
        params.put("userId", getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        System.out.println("首页接口----地址：" + Constant.getServiceUrl().concat("/user/Home"));
        kjh.post(Constant.getServiceUrl().concat("/user/Home"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Same lone-percent escaping and URL decoding as in order().
                    String newurl = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String str = URLDecoder.decode(newurl, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(str, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            //将数据转换成JSONObject类型数据
                            JSONObject jsonObject = new JSONObject(str);
                            //将Data节点中的数据传给backHomeBean
                            BackHomeBean backHomeBean = gson.fromJson(jsonObject.getString("data"), BackHomeBean.class);
                            // The server's percentage value is shown as the day's price caption.
                            tv_sousouCoin.setText("今日飕飕币价格：" + backHomeBean.getPercentage());
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
                            //是否进行了实名认证
                            editor.putInt("shimingRZ1", backHomeBean.getIsRealAuthentication());
                            //是否进行了企业认证
                            editor.putInt("qiyeRZ1", backHomeBean.getIsFirmAdit());
                            editor.putString("isNotPay", backHomeBean.getIsNotPay());
                            editor.commit();
                            // A non-empty amount opens the reward dialog below.
                            sousou = backHomeBean.getBySsMoney();
                            // Any isOpen other than 1 shows a non-cancelable dialog that leads to
                            // the city list.
                            if (backHomeBean.getIsOpen() != 1) {
                                //未开通服务
                                noOpenDialog();
                            }
                            if (!sousou.equals("")) {
                                sousouDialog(sousou);
                            }
                            // Reads back the isNotPay value just committed to pick the order
                            // button caption.
                            if (getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("isNotPay", "").equals("1")) {
                                bt_order.setText("有未支付订单");
                                bt_order.setText("有未支付订单");
                            } else {
                                bt_order.setText("立即下单");
                                bt_order.setText("立即下单");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (backRespondBean.getCode().equals("1000")) {
                        //账号在其它地方登录，提示后跳转至LoginActivity
                        AlertDialog.Builder builder = new AlertDialog.Builder(SenderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //解绑极光推送别名
                                JPushInterface.deleteAlias(SenderActivity.this, Integer.parseInt(getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                                // Clearing both files logs the user out and drops the saved city
                                // and contacts before LoginActivity opens.
                                getApplicationContext().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                                getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
                                Intent intent = new Intent(SenderActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // Any other code shows the server's message.
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_sender), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_sender), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // On transport failure only a snackbar is shown, and the screen keeps its current
                // caption and flags.
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_sender), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SenderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 未开通服务弹框
     */
    private void noOpenDialog() {
        // Non-cancelable, so the only way out is the button, which opens the city list with the
        // located name. A city picked there is shown by onRestart.
        AlertDialog.Builder builder = new AlertDialog.Builder(SenderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("未获取到当前城市，或当前城市未开通服务，请手动选择城市。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(SenderActivity.this, CityListActivity.class);
                intent.putExtra("cityName", cityName_location);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void sousouDialog(String sousou) {
        // Non-cancelable notice showing the amount from home(). Its button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(SenderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("获得" + sousou + "个飕飕币。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
