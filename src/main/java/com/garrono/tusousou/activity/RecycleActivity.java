/*
 * Runs the pickup-order screen. It gets one location fix from the application's shared location
 * service, fills the sender ("qu") and recipient ("shou") blocks, lets the user choose a goods
 * category and a whole weight, and posts the order. Control flows onStart → location callback →
 * home(). home() reports the shown city to "/user/Home", then updates the coin price line, several
 * login-state flags and the order button label. onResume reloads saved contacts from the
 * "CITY_NAME_SELECT" preferences, and onDestroy wipes that file. A valid order click calls
 * order(), which posts to "/order/placeAnOrder" and opens ConfirmOrderActivity with the returned
 * order data.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

public class RecycleActivity extends MyBaseActivity {
    private TextView tv_sousouCoin,tv_location;
    private ImageView iv_mine,iv_sign,iv_jijian,iv_qujian,iv_shangcheng;
    /**
     * cityName_select is the city picked on the city list, read back in onRestart;
     * cityName_location is the located city, or "选择城市" when the fix has no city; address_location
     * is the located address string.
     */
    public static String cityName_select="",cityName_location="",address_location="";
    private SharedPreferences.Editor editor;
    private RelativeLayout rl_bg_qu,rl_bg_shou;
    private TextView tv_name_qu,tv_phone_qu,tv_address_qu,tv_addBook_qu;
    /**
     * Sender state. Name, phone, address and detail are reloaded from preferences in onResume. The
     * two coordinate strings are sent as the sender position in order(); they come from
     * preferences when a sender address is saved, otherwise from the location fix.
     */
    public static String str_phone_qu="",str_name_qu="",str_address_qu="",str_addressDetail_qu="",qu_longitude="",qu_latitude="";
    /**
     * Recipient counterparts of the sender fields above, under the "_shou_qu" preference keys,
     * sent as the recipient position in order().
     */
    public static String str_name_shou="",str_phone_shou="",str_address_shou="",str_addressDetail_shou="",qu_shou_longitude="",qu_shou_latitude="";
    private TextView tv_name_shou,tv_phone_shou,tv_addBook_shou;
    public static TextView tv_address_shou;
    private TextView tv_shipinyinliao,tv_xianhua,tv_wenjian,tv_shuiguo,tv_qita;
    private ImageView iv_minus,iv_plus;
    private EditText et_weight;
    /**
     * Weight in whole kilograms, default 1. The text watcher and the minus and plus buttons keep
     * it equal to the number in et_weight; order() sends it unchanged.
     */
    private int weight=1;
    /**
     * Category code sent as commoditiesType, 1 to 5 as listed in order(); stays 5 until a category
     * view is tapped.
     */
    private int mailingType=5;
    public static Button bt_order;
    /**
     * Coin amount from the last home() reply; any non-empty value opens sousouDialog.
     */
    private String sousou="";
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Both coordinates are null until the first usable fix reaches mListener.
     */
    public static Double latitude=null;
    public static Double longitude=null;
    private LocationService locationService;
    /**
     * Double-back-to-exit flag. The first back press sets it, and ExitHandler clears it 2000 ms
     * later.
     */
    private static boolean isExit = false;
    private ExitHandler exitHandler;

    /**
     * Requested together under request code 2, the code onRequestPermissionsResult checks for.
     */
    private static String[] PERMISSIONS_LOCATION={ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle);
        // Registers this activity in the shared list kept by PublicWay.
        PublicWay.activityList.add(this);
        // Created here, before any back press can reach exit(), which posts to this handler.
        exitHandler = new ExitHandler(this);
        initView();
    }

    /**
     * Handler：延时重置退出状态
     */
    static class ExitHandler extends Handler {
        Activity context;
        public ExitHandler(Activity context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message clears the flag, so the next back press starts a new two-second window
            // instead of finishing.
            isExit = false;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Listener and options are set again on every start, because both onStop and the location
        // callback unregister mListener.
        locationService = ((MyApplication) getApplication()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener);
        //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // On API 23 and up only the coarse permission is checked. When it is missing, both
        // permissions are requested and location starts later in onRequestPermissionsResult;
        // otherwise it starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(RecycleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RecycleActivity.this, PERMISSIONS_LOCATION, 2);
            } else {
                locationService.start();
            }
        } else {
            locationService.start();
        }

        //极光推送
        if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1){
            if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("switch_push", 2)!=2){
                JPushInterface.resumePush(RecycleActivity.this);
            }
        }
    }

    /*****
     * 定位结果回调
     *
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix or a server-error fix skips all field updates, but the listener is still
            // removed and home() still runs.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                address_location = location.getAddrStr();
                // A saved sender address takes priority. Only when none is saved are the located
                // address and coordinates written into this screen's sender fields.
                if(!"".equals(str_address_qu)){
                    tv_address_qu.setText(str_address_qu+str_addressDetail_qu);
                }else {
                    if(address_location!=null) {
                        tv_address_qu.setText(address_location);
                        qu_longitude = String.valueOf(longitude);
                        qu_latitude = String.valueOf(latitude);
                    }
                }
                // The recipient block uses the same rule: saved address first, located address and
                // coordinates only as a fallback.
                if(!"".equals(str_address_shou)){
                    tv_address_shou.setText(str_address_shou+str_addressDetail_shou);
                }else {
                    if(address_location!=null) {
                        tv_address_shou.setText(address_location);
                        qu_shou_longitude = String.valueOf(longitude);
                        qu_shou_latitude = String.valueOf(latitude);
                    }
                }
                // The city label prefers a city chosen on the city list over the located one.
                // home() later sends this label text as the city name.
                cityName_location = location.getCity() == null ? "选择城市" : location.getCity();
                if(!cityName_select.equals("")) {
                    tv_location.setText(cityName_select);
                }
                else {
                    tv_location.setText(cityName_location);
                }
            }
            // Stopping after the first callback means each onStart yields at most one fix.
            if (locationService != null) //定位完成后销毁定位
            {
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop(); //停止定位服务
            }
            // Called after the label is set, so home() reports the city just shown; after a failed
            // fix it reports whatever the label already held.
            home();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences sp_city = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE);
        // An empty "cityName" value means no city was chosen, so the label falls back to the
        // located city.
        cityName_select = sp_city.getString("cityName", "");
        if(!cityName_select.equals("")) {
            tv_location.setText(cityName_select);
        }
        else {
            tv_location.setText(cityName_location);
        }
    }

    private void initView(){
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);
        iv_jijian = (ImageView) findViewById(R.id.iv_jijian);
        iv_qujian = (ImageView) findViewById(R.id.iv_qujian);
        iv_shangcheng = (ImageView) findViewById(R.id.iv_shangcheng);
        tv_sousouCoin = (TextView) findViewById(R.id.tv_sousouCoin);
        tv_location = (TextView) findViewById(R.id.tv_location);
        // This editor writes to the same "CITY_NAME_SELECT" file that onResume reads; the
        // address-block clicks use it to store the current values.
        SharedPreferences sp_city = getApplicationContext().getSharedPreferences("CITY_NAME_SELECT", this.MODE_PRIVATE);
        editor = sp_city.edit();
        rl_bg_qu = (RelativeLayout) findViewById(R.id.rl_bg_qu);
        rl_bg_shou = (RelativeLayout) findViewById(R.id.rl_bg_shou);

        tv_name_qu = (TextView) findViewById(R.id.tv_name_qu);
        tv_phone_qu = (TextView) findViewById(R.id.tv_phone_qu);
        tv_address_qu = (TextView) findViewById(R.id.tv_address_qu);
        tv_addBook_qu = (TextView) findViewById(R.id.tv_addBook_qu);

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

        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, or text starting with "0", is replaced with "1". That setText fires
                // the watcher again with "1", which sets weight to 1. Clearing the field gives
                // "1"; "05" gives "1"; "12" gives weight 12. This path has no upper limit; only
                // the plus button enforces 99.
                if((!et_weight.getText().toString().startsWith("0"))&&(!et_weight.getText().toString().equals(""))){
                    weight = Integer.parseInt((et_weight).getText().toString());
                }else {
                    et_weight.setText("1");
                    weight = 1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A single listener serves every clickable view and dispatches on the view id.
        MyClick myClick = new MyClick();
        rl_bg_qu.setOnClickListener(myClick);
        rl_bg_shou.setOnClickListener(myClick);
        tv_addBook_qu.setOnClickListener(myClick);
        tv_addBook_shou.setOnClickListener(myClick);

        tv_shipinyinliao.setOnClickListener(myClick);
        tv_xianhua.setOnClickListener(myClick);
        tv_wenjian.setOnClickListener(myClick);
        tv_shuiguo.setOnClickListener(myClick);
        tv_qita.setOnClickListener(myClick);
        iv_minus.setOnClickListener(myClick);
        iv_plus.setOnClickListener(myClick);
        bt_order.setOnClickListener(myClick);

        tv_location.setOnClickListener(myClick);
        iv_jijian.setOnClickListener(myClick);
        iv_qujian.setOnClickListener(myClick);
        iv_shangcheng.setOnClickListener(myClick);
        iv_mine.setOnClickListener(myClick);
        iv_sign.setOnClickListener(myClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        //取得SharedPreferences对象
        SharedPreferences sp_city = getSharedPreferences("CITY_NAME_SELECT", this.MODE_PRIVATE);
        // The stored strings are reloaded on each resume, so edits made on the address screens
        // show up on return; a missing key gives "", meaning nothing is saved.
        str_name_qu = sp_city.getString("name_qu", "");
        str_phone_qu = sp_city.getString("phone_qu", "");
        str_address_qu = sp_city.getString("address_qu", "");
        str_addressDetail_qu = sp_city.getString("addressDetail_qu", "");
        str_name_shou = sp_city.getString("name_shou_qu", "");
        str_phone_shou = sp_city.getString("phone_shou_qu", "");
        str_address_shou = sp_city.getString("address_shou_qu", "");
        str_addressDetail_shou = sp_city.getString("addressDetail_shou_qu", "");

        // With a saved recipient address, the name, phone, address and stored coordinates are
        // used. Otherwise MainActivity's static located address and coordinates fill in, but only
        // when that address is non-null.
        if (!"".equals(str_address_shou)) {
            tv_name_shou.setText(str_name_shou);
            // The "+86" prefix matters. The order check needs at least 14 characters ("+86" plus
            // 11 digits), and order() strips the prefix with substring(3,14).
            tv_phone_shou.setText("+86" + str_phone_shou);
            tv_address_shou.setText(str_address_shou + str_addressDetail_shou);
            qu_shou_longitude = sp_city.getString("longitude_shou_qu", "");
            qu_shou_latitude = sp_city.getString("latitude_shou_qu", "");
        } else {
            if(MainActivity.address_location!=null) {
                tv_address_shou.setText(MainActivity.address_location);
                qu_shou_longitude = String.valueOf(MainActivity.longitude);
                qu_shou_latitude = String.valueOf(MainActivity.latitude);
            }
        }
        // The sender block has no located fallback here; that fallback exists only in the location
        // callback.
        if (!"".equals(str_address_qu)) {
            tv_name_qu.setText(str_name_qu);
            tv_phone_qu.setText("+86" + str_phone_qu);
            tv_address_qu.setText(str_address_qu + str_addressDetail_qu);
            qu_longitude = sp_city.getString("longitude_qu", "");
            qu_latitude = sp_city.getString("latitude_qu", "");
        }
    }

    public class MyClick implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_location:
                    intent = new Intent();
                    intent.setClass(RecycleActivity.this, CityListActivity.class);
                    // The city list receives the located city, which may be the "选择城市" fallback.
                    intent.putExtra("cityName", cityName_location);
                    startActivity(intent);
                    break;
                case R.id.iv_jijian:
                    // Switches screens without animation and finishes this one, so only one of
                    // these screens stays on the back stack from here.
                    startActivity(new Intent(RecycleActivity.this, SenderActivity.class));
                    overridePendingTransition(0,0);
                    finish();
                    break;
                case R.id.iv_shangcheng:
                    startActivity(new Intent(RecycleActivity.this, ShoppingActivity.class));
                    overridePendingTransition(0,0);
                    finish();
                    break;
                case R.id.iv_mine:
                    // Login state is isLogin == 1, default 2. Every guarded action here falls back
                    // to opening LoginActivity.
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, MineActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_bg_qu:
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        intent = new Intent(RecycleActivity.this, PerfectInformationActivity.class);
                        intent.putExtra("perfectInformationType", 3);
                        // The current sender values are committed before the edit screen opens, so
                        // it reads the same values this screen shows. The type extra is 3 for the
                        // sender and 13 for the recipient, the same pair given to
                        // AddressBookActivity.
                        editor.putString("name_qu", str_name_qu);
                        editor.putString("phone_qu", str_phone_qu);
                        editor.putString("address_qu", str_address_qu);
                        editor.putString("addressDetail_qu", str_addressDetail_qu);
                        editor.commit();
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_bg_shou:
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        intent = new Intent(RecycleActivity.this, PerfectInformationActivity.class);
                        intent.putExtra("perfectInformationType", 13);
                        editor.putString("name_shou_qu", str_name_shou);
                        editor.putString("phone_shou_qu", str_phone_shou);
                        editor.putString("address_shou_qu", str_address_shou);
                        editor.putString("addressDetail_shou_qu", str_addressDetail_shou);
                        editor.commit();
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_addBook_qu:
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        intent = new Intent(RecycleActivity.this, AddressBookActivity.class);
                        intent.putExtra("addressBookType", 3);
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_addBook_shou:
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        intent = new Intent(RecycleActivity.this, AddressBookActivity.class);
                        intent.putExtra("addressBookType", 13);
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_shipinyinliao:
                    // Each category case sets its code, has closeIcon darken all five icons, then
                    // lights the chosen one, so only one icon is ever lit.
                    mailingType=1;
                    closeIcon();
                    tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecycleActivity.this,R.mipmap.yinliao_light), null, null);
                    break;
                case R.id.tv_xianhua:
                    mailingType=2;
                    closeIcon();
                    tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecycleActivity.this,R.mipmap.xianhua_light), null, null);
                    break;
                case R.id.tv_wenjian:
                    mailingType=3;
                    closeIcon();
                    tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecycleActivity.this,R.mipmap.wenjian_light), null, null);
                    break;
                case R.id.tv_shuiguo:
                    mailingType=4;
                    closeIcon();
                    tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecycleActivity.this,R.mipmap.shuiguo_light), null, null);
                    break;
                case R.id.tv_qita:
                    mailingType=5;
                    closeIcon();
                    tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecycleActivity.this,R.mipmap.qita_light), null, null);
                    break;
                case R.id.iv_minus:
                    // The field text is parsed, not weight, and the new value is written back,
                    // which also runs the watcher. For example, "3" becomes 2 and shows "2", while
                    // "1" only shows the snackbar.
                    if(Integer.parseInt(et_weight.getText().toString())<=1){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "不能小于1kg", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }else {
                        weight = Integer.parseInt((et_weight).getText().toString());
                        --weight;
                        et_weight.setText(String.valueOf(weight));
                    }
                    break;
                case R.id.iv_plus:
                    // Upper cap: "98" becomes 99, and "99" only shows the snackbar.
                    if(Integer.parseInt(et_weight.getText().toString())>=99){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "不能大于99kg", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }else {
                        weight = Integer.parseInt((et_weight).getText().toString());
                        ++weight;
                        et_weight.setText(String.valueOf(weight));
                    }
                    break;
                case R.id.bt_order:
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        // While "isNotPay" (saved by home()) is "1", the button opens the order
                        // list instead of placing a new order.
                        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("isNotPay", "").equals("1")) {
                            intent = new Intent();
                            intent.setClass(RecycleActivity.this, MyOrderActivity.class);
                            startActivity(intent);
                        } else {
                            // The placeholder texts "取件人姓名", "取件人电话" and "取件人地址" count as missing,
                            // just like empty strings; so does a phone shorter than "+86" and 11 digits.
                            if (tv_name_qu.getText().toString().equals("取件人姓名") || "".equals(tv_name_qu.getText().toString()) || tv_phone_qu.getText().toString().equals("取件人电话") || tv_phone_qu.getText().toString().length() < 14 || tv_address_qu.getText().toString().equals("取件人地址") || "".equals(tv_address_qu.getText().toString())) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "请完善取件人信息", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                // The recipient block is checked only after the sender passes, so
                                // one snackbar names the first incomplete block.
                                if (tv_name_shou.getText().toString().equals("收件人姓名") || "".equals(tv_name_shou.getText().toString()) || tv_phone_shou.getText().toString().equals("收件人电话") || tv_phone_shou.getText().toString().length() < 14 || tv_address_shou.getText().toString().equals("收件人地址") || "".equals(tv_address_shou.getText().toString())) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "请完善收件人信息", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    order();
                                }
                            }
                        }
                    } else {
                        intent = new Intent();
                        intent.setClass(RecycleActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void closeIcon(){
        // Sets the dark icon on all five category views; callers then light the selected one.
        tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,R.mipmap.yinliao_dark), null, null);
        tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,R.mipmap.xianhua_dark), null, null);
        tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,R.mipmap.wenjian_dark), null, null);
        tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,R.mipmap.shuiguo_dark), null, null);
        tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,R.mipmap.qita_dark), null, null);
    }

    /**
     * 下单
     */
    private void order() {
        // The loading dialog cannot be closed by an outside touch; both HTTP callbacks dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(RecycleActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static HttpConfig field, so the 8000 ms value applies to every KJHttp
        // request made afterwards; cacheTime 0 disables response caching for this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoOrderBean goOrderBean = new GoOrderBean();
        goOrderBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // Order type 2 is also passed on as "orderType" to ConfirmOrderActivity when the order
        // succeeds.
        goOrderBean.setOrderType(2);
        goOrderBean.setLongitude_ji(qu_longitude);
        goOrderBean.setLatitude_ji(qu_latitude);
        goOrderBean.setLongitude_shou(qu_shou_longitude);
        goOrderBean.setLatitude_shou(qu_shou_latitude);
        goOrderBean.setSenderName(tv_name_qu.getText().toString());
        // substring(3,14) drops "+86" and keeps the 11 digits: "+8612345678901" becomes
        // "12345678901". The length check on the order button guarantees at least 14 characters
        // here.
        goOrderBean.setSenderPhone(tv_phone_qu.getText().toString().substring(3,14));
        goOrderBean.setSenderLocation(tv_address_qu.getText().toString());
        goOrderBean.setAddressName(tv_name_shou.getText().toString());
        goOrderBean.setAddressPhone(tv_phone_shou.getText().toString().substring(3,14));
        goOrderBean.setAddressLocation(tv_address_shou.getText().toString());
        goOrderBean.setCommoditiesType(mailingType);//		物品类型 ：1：食品饮料2：鲜花3：文件4：水果5：其他
        goOrderBean.setWeight(weight);
        final Gson gson = new Gson();
        String json = gson.toJson(goOrderBean);
        System.out.println("下单接口----输入值："+json);
        // The form body carries the app key plus the whole order as one JSON string under
        // "params".
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        System.out.println("下单接口----地址："+Constant.getServiceUrl().concat("/order/placeAnOrder"));
        kjh.post(Constant.getServiceUrl().concat("/order/placeAnOrder"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("下单接口----返回值：" + t);
                    // A "%" not followed by two hex digits is escaped to "%25" first, so
                    // URLDecoder.decode does not throw. For example, "50%" becomes "50%25", which
                    // decodes back to "50%". Decoding also turns "+" into a space.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean entity = gson.fromJson(t, BackRespondBean.class);
                    // "0000" is the success code. The "data" member is then read as a raw string
                    // from the decoded text and parsed again into BackOrderBean.
                    if (entity.getCode().equals("0000")) {
                        System.out.println("下单接口----成功：" + entity.getMsg());
                        try {
                            JSONObject jsonObj = new JSONObject(t);
                            BackOrderBean backOrderBean = gson.fromJson(jsonObj.getString("data"), BackOrderBean.class);
                            Intent intent = new Intent(RecycleActivity.this, ConfirmOrderActivity.class);
                            intent.putExtra("orderId", backOrderBean.getOrderId());
                            intent.putExtra("orderCount", backOrderBean.getOrderCount());
                            intent.putExtra("directSendMoney", backOrderBean.getDirectSendMoney());
                            intent.putExtra("orderType", 2);
                            intent.putExtra("instance",backOrderBean.getInstance());
                            startActivity(intent);
                            // The order code is stored under "orderCode" in the "TUSOUSOU"
                            // preferences right after the confirmation screen is started.
                            SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("orderCode",backOrderBean.getOrderCode());
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), entity.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("下单接口----返回值：" + strMsg);
                // Transport failures dismiss the dialog as well, so it never stays up after a
                // reply.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 弹出退出
            exit();
            // 表示按返回键时的操作
            return false;
        }
        // Only the back key is intercepted; every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // The first press arms the flag, shows the prompt and schedules the reset. A second press
        // within 2000 ms finishes this activity.
        if (!isExit) {
            isExit = true;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "再按一次退出应用程序", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
            snackbar.show();
            // 利用handler延迟发送更改状态信息
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location stops whenever the screen is hidden; onStart registers and starts it again.
        if (locationService != null) //退出时销毁定位
        {
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences spf = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE);
        // Clearing the whole file drops the chosen city and all saved sender and recipient fields
        // and coordinates.
        spf.edit().clear().commit();
    }

    /**
     * 定位权限请求结果
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the coarse permission is still denied and Android says no rationale should be shown,
        // the only way to grant it is app settings. So a non-cancellable dialog links there;
        // otherwise the request is repeated. Once granted, location starts.
        if (requestCode == 2) {
            if(ActivityCompat.checkSelfPermission(RecycleActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RecycleActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("请在权限管理中开启定位权限，需要获取您当前所在的城市。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                    builder.show();
                }else {
                    //用户此前拒绝了授权，再次请求
                    ActivityCompat.requestPermissions(RecycleActivity.this, PERMISSIONS_LOCATION, 2);
                }
            }else {
                locationService.start();
            }
        }
    }

    /**
     * 首页
     */
    private void home() {
        // Uses the same static 8000 ms timeout and no-cache config as order().
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoHomeBackBean goHomeBackBean = new GoHomeBackBean();
        goHomeBackBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // The city sent is the label text as shown, which may be a chosen city, the located city
        // or the "选择城市" fallback.
        goHomeBackBean.setCityName(tv_location.getText().toString());
        final Gson gson = new Gson();
        String json = gson.toJson(goHomeBackBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        // userId and accessToken go both inside the JSON and as separate form fields.
        params.put("userId",getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken",getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken",""));
        kjh.post(Constant.getServiceUrl().concat("/user/Home"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean entity = gson.fromJson(t, BackRespondBean.class);
                    // "0000" updates the screen, "1000" forces a fresh login, and any other code
                    // shows the server message.
                    if (entity.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObj = new JSONObject(t);
                            BackHomeBean homeBean = gson.fromJson(jsonObj.getString("data"), BackHomeBean.class);
                            tv_sousouCoin.setText("今日飕飕币价格："+homeBean.getPercentage());
                            SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // These flags go into "TUSOUSOU" and are read back right away;
                            // "isNotPay" also decides what the order button does later.
                            editor.putInt("shimingRZ1", homeBean.getIsRealAuthentication());//是否实名认证
                            editor.putInt("qiyeRZ1", homeBean.getIsFirmAdit());//是否企业认证
                            editor.putString("isNotPay",homeBean.getIsNotPay());//	是否有未支付订单，1：是
                            editor.commit();
                            sousou = homeBean.getBySsMoney();
                            //判断是否开通服务
                            if(homeBean.getIsOpen()!=1){
                                noOpenDialog();
                            }
                            //判断是否取得飕飕币
                            if(!sousou.equals("")) {
                                sousouDialog(sousou);
                            }
                            //判断是否有未支付订单
                            if(getSharedPreferences("TUSOUSOU",Context.MODE_PRIVATE).getString("isNotPay","").equals("1")){
                                bt_order.setText("有未支付订单");
                                bt_order.setText("有未支付订单");
                            }else {
                                bt_order.setText("立即下单");
                                bt_order.setText("立即下单");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(entity.getCode().equals("1000")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Logging out removes the push alias (userId parsed as an int),
                                // clears both preference files, then opens the login screen.
                                JPushInterface.deleteAlias(RecycleActivity.this,Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId","")));
                                SharedPreferences userSettings = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                                userSettings.edit().clear().commit();
                                SharedPreferences sp_city = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE);
                                sp_city.edit().clear().commit();
                                Intent intent = new Intent(RecycleActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }  else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), entity.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_recycle), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecycleActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //未开通服务Dialog
    private void noOpenDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        // The dialog cannot be cancelled; its only button opens the city list with the located
        // city, so a served city can be chosen.
        builder.setMessage("未获取到当前城市，或当前城市未开通服务，请手动选择城市。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(RecycleActivity.this, CityListActivity.class);
                intent.putExtra("cityName", cityName_location);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    //飕飕币Dialog
    private void sousouDialog(String sousou){
        // Shows the coin amount from home(); the only button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("获得"+sousou+"个飕飕币。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
