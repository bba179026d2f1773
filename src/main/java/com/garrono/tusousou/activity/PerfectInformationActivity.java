/*
 * Lets the user fill in one party of an order (sender, pickup person or recipient), chosen by the
 * "perfectInformationType" intent extra stored in flag. The fields are prefilled from static
 * fields on IndexSendFragment, IndexPickupFragment, ConfirmStoreOrderActivity and MainActivity,
 * and the contact picker writes its result back into those same statics. On confirm, the form is
 * validated and saved to the "CITY_NAME_SELECT" preferences under keys specific to the mode. Then
 * either the screen finishes, or the address is also posted to the server address book and the
 * screen finishes once that request ends. Map picking is delegated to MapLocationActivity, which
 * receives a mode code derived from flag.
 */
package com.garrono.tusousou.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoSaveAddressBean;
import com.garrono.tusousou.fragment.IndexPickupFragment;
import com.garrono.tusousou.fragment.IndexSendFragment;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class PerfectInformationActivity extends MyBaseActivity {
    private RelativeLayout rl_mapLocation;
    private ImageView iv_mailList;
    private EditText et_addressDetail,et_name,et_phone;
    private Button bt_confirm;
    private TextView tv_checkbox,et_address;

    /**
     * Tap counter for the "save to address book" toggle; only its parity matters. It starts at 0,
     * which is even, so saving is on by default; one tap makes it 1 (odd, light checkbox drawable)
     * and confirm then just finishes.
     */
    private int i = 0;
    /**
     * Screen mode: 2 sender, 3 pickup person, 12 and 13 the two recipient variants, and anything
     * else (including the default 0) the store-order recipient.
     */
    private int flag = 0;

    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Mainland mobile format: 11 digits starting with 1 and a second digit of 3, 4, 5, 7 or 8;
     * String.matches requires the whole string to match, so "13812345678" passes while
     * "12812345678" or "+8613812345678" fails.
     */
    String telRegex ="[1][34578]\\d{9}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
        PublicWay.activityList.add(this);

        // A missing extra yields 0, which every flag check below routes to the store-order
        // recipient branch.
        flag = getIntent().getIntExtra("perfectInformationType", 0);

        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // Only modes 2 and 3 get their own title; 12, 13 and the default all share the recipient
        // title.
        if(flag == 2){
            toolbar_title.setText("完善寄件人信息");
        }else if(flag == 3){
            toolbar_title.setText("完善取件人信息");
        }else{
            toolbar_title.setText("完善收件人信息");
        }
        toolbar.setBackgroundResource(R.color.toolbarcolor);// 设置ToolBar 的背景
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views are looked up and prefilled on every onStart rather than once in onCreate, so the
        // shared static values are reapplied each time the screen becomes visible again.
        initView();
    }

    private void initView() {
        rl_mapLocation = (RelativeLayout) findViewById(R.id.rl_mapLocation);
        et_address = (TextView) findViewById(R.id.et_address);
        et_addressDetail = (EditText) findViewById(R.id.et_addressDetail);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        iv_mailList = (ImageView) findViewById(R.id.iv_mailList);
        tv_checkbox = (TextView) findViewById(R.id.tv_checkbox);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        // Each field follows the same rule: an empty source value shows a hint, anything else is
        // set as text. For the sender (and mode 13 below), an empty address falls back to
        // MainActivity.address_location when that is non-null.
        if(flag == 2){
            tv_checkbox.setText("保存到寄件人地址簿");
            if("".equals(IndexSendFragment.str_address_ji)){
                if(MainActivity.address_location == null){
                    et_address.setHint("寄件人地址");
                }else {
                    et_address.setText(MainActivity.address_location);
                }
            }else {
                et_address.setText(IndexSendFragment.str_address_ji);
            }
            if("".equals(IndexSendFragment.str_addressDetail_ji)){
                et_addressDetail.setHint("街道楼层或门牌号");
            }else {
                et_addressDetail.setText(IndexSendFragment.str_addressDetail_ji);
            }
            if("".equals(IndexSendFragment.str_name_ji)){
                et_name.setHint("寄件人姓名");
            }else {
                et_name.setText(IndexSendFragment.str_name_ji);
            }
            if("".equals(IndexSendFragment.str_phone_ji)){
                et_phone.setHint("寄件人电话");
            }else {
                et_phone.setText(IndexSendFragment.str_phone_ji);
            }
        }else if(flag == 3){
            tv_checkbox.setText("保存到取件人地址簿");
            if("".equals(IndexPickupFragment.str_address_qu)){
                et_address.setHint("取件人地址");
            }else {
                et_address.setText(IndexPickupFragment.str_address_qu);
            }
            if("".equals(IndexPickupFragment.str_addressDetail_qu)){
                et_addressDetail.setHint("街道楼层或门牌号");
            }else {
                et_addressDetail.setText(IndexPickupFragment.str_addressDetail_qu);
            }
            if("".equals(IndexPickupFragment.str_name_qu)){
                et_name.setHint("取件人姓名");
            }else {
                et_name.setText(IndexPickupFragment.str_name_qu);
            }
            if("".equals(IndexPickupFragment.str_phone_qu)){
                et_phone.setHint("取件人电话");
            }else {
                et_phone.setText(IndexPickupFragment.str_phone_qu);
            }
        }else if(flag == 12){//寄到
            // Mode 12 reads the recipient statics of IndexSendFragment, unlike mode 2, which reads
            // its sender statics.
            if("".equals(IndexSendFragment.str_address_shou)){
                et_address.setHint("收件人地址");
            }else {
                et_address.setText(IndexSendFragment.str_address_shou);
            }
            if("".equals(IndexSendFragment.str_addressDetail_shou)){
                et_addressDetail.setHint("街道楼层或门牌号");
            }else {
                et_addressDetail.setText(IndexSendFragment.str_addressDetail_shou);
            }
            if("".equals(IndexSendFragment.str_name_shou)){
                et_name.setHint("收件人姓名");
            }else {
                et_name.setText(IndexSendFragment.str_name_shou);
            }
            if("".equals(IndexSendFragment.str_phone_shou)){
                et_phone.setHint("收件人电话");
            }else {
                et_phone.setText(IndexSendFragment.str_phone_shou);
            }
        }else if(flag == 13){
            // Mode 13 reads the recipient statics of IndexPickupFragment, with the same location
            // fallback as the sender branch.
            if("".equals(IndexPickupFragment.str_address_shou)){
                if(MainActivity.address_location == null){
                    et_address.setHint("收件人地址");
                }else {
                    et_address.setText(MainActivity.address_location);
                }
            }else {
                et_address.setText(IndexPickupFragment.str_address_shou);
            }
            if("".equals(IndexPickupFragment.str_addressDetail_shou)){
                et_addressDetail.setHint("街道楼层或门牌号");
            }else {
                et_addressDetail.setText(IndexPickupFragment.str_addressDetail_shou);
            }
            if("".equals(IndexPickupFragment.str_name_shou)){
                et_name.setHint("收件人姓名");
            }else {
                et_name.setText(IndexPickupFragment.str_name_shou);
            }
            if("".equals(IndexPickupFragment.str_phone_shou)){
                et_phone.setHint("收件人电话");
            }else {
                et_phone.setText(IndexPickupFragment.str_phone_shou);
            }
        }else {
            // Only the address is also tested for null here; the other store-order fields are
            // compared with "" alone.
            if(ConfirmStoreOrderActivity.address == null || "".equals(ConfirmStoreOrderActivity.address)){
                et_address.setHint("收件人地址");
            }else {
                et_address.setText(ConfirmStoreOrderActivity.address);
            }
            if("".equals(ConfirmStoreOrderActivity.addressDetail)){
                et_addressDetail.setHint("街道楼层或门牌号");
            }else {
                et_addressDetail.setText(ConfirmStoreOrderActivity.addressDetail);
            }
            if (ConfirmStoreOrderActivity.name.equals("")) {
                et_name.setHint("收件人姓名");
            } else {
                et_name.setText(ConfirmStoreOrderActivity.name);
            }
            if (ConfirmStoreOrderActivity.phone.equals("")) {
                et_phone.setHint("收件人电话");
            } else {
                et_phone.setText(ConfirmStoreOrderActivity.phone);
            }
        }

        // One listener instance serves all four clickable views and dispatches on the view id.
        MyClick myClick = new MyClick();
        rl_mapLocation.setOnClickListener(myClick);
        iv_mailList.setOnClickListener(myClick);
        tv_checkbox.setOnClickListener(myClick);
        bt_confirm.setOnClickListener(myClick);
    }

    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_mapLocation:
                    // The map picker is opened only when location services are on; otherwise a
                    // dialog offers to open the system location settings.
                    if (isLocationEnabled()) {
                        Intent intent = new Intent();
                        intent.setClass(PerfectInformationActivity.this, MapLocationActivity.class);
                        // Modes 2, 3, 12 and 13 are passed through unchanged, and every other mode
                        // is sent as 11, so the default flag 0 reaches the map screen as 11.
                        if(flag ==2){
                            intent.putExtra("mapLocation", 2);
                        }else if(flag ==3){
                            intent.putExtra("mapLocation", 3);
                        }else if(flag ==12){
                            intent.putExtra("mapLocation", 12);
                        }else if(flag ==13){
                            intent.putExtra("mapLocation", 13);
                        }else {
                            intent.putExtra("mapLocation", 11);
                        }
                        startActivity(intent);
                    } else {
                        openGPS();//没开启定位就提示去开启
                    }

                    break;

                case R.id.iv_mailList:
                    // Opens the system phone-number picker; request code 1000 is what
                    // onActivityResult checks for.
                    Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent1, 1000);

                    break;

                case R.id.tv_checkbox:
                    // The drawable is chosen from the count before incrementing: on an even count
                    // (saving currently on) it switches to the dark box, and on the next tap back
                    // to the light one.
                    if (i % 2 == 0) {
                        tv_checkbox.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(PerfectInformationActivity.this, R.mipmap.checkbox_dark), null, null, null);
                    } else {
                        tv_checkbox.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(PerfectInformationActivity.this, R.mipmap.checkbox_light), null, null, null);
                    }
                    i++;
                    break;

                case R.id.bt_confirm:

                    // Checks run in order and only the first failure is reported: address, then
                    // name, then phone format. The detail address is never required.
                    if(et_address.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),"请填写地址",Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(PerfectInformationActivity.this, R.color.snackbarcolor)) ;
                        snackbar.show() ;
                    }else if(et_name.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),"请填写姓名",Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(PerfectInformationActivity.this, R.color.snackbarcolor)) ;
                        snackbar.show() ;
                    }else if(!et_phone.getText().toString().matches(telRegex)){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),"请填写正确的手机号",Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(PerfectInformationActivity.this, R.color.snackbarcolor)) ;
                        snackbar.show() ;
                    }else {
                        //保存地址状态值/key 为flag
                        SharedPreferences.Editor editor = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit();
                        // Each mode writes its own key set, so sender, pickup and the recipient
                        // variants never overwrite one another. The coordinates come from the
                        // static fields, not from this form.
                        if(flag == 2){
                            editor.putString("name_ji",et_name.getText().toString());
                            editor.putString("phone_ji",et_phone.getText().toString());
                            editor.putString("address_ji",et_address.getText().toString());
                            editor.putString("addressDetail_ji",et_addressDetail.getText().toString());
                            editor.putString("longitude_ji",IndexSendFragment.ji_longitude);
                            editor.putString("latitude_ji",IndexSendFragment.ji_latitude);
                        }else if(flag == 3){
                            editor.putString("name_qu",et_name.getText().toString());
                            editor.putString("phone_qu",et_phone.getText().toString());
                            editor.putString("address_qu",et_address.getText().toString());
                            editor.putString("addressDetail_qu",et_addressDetail.getText().toString());
                            editor.putString("longitude_qu",IndexPickupFragment.qu_longitude);
                            editor.putString("latitude_qu",IndexPickupFragment.qu_latitude);

                        }else if(flag == 12){
                            editor.putString("name_shou_ji",et_name.getText().toString());
                            editor.putString("phone_shou_ji",et_phone.getText().toString());
                            editor.putString("address_shou_ji",et_address.getText().toString());
                            editor.putString("addressDetail_shou_ji",et_addressDetail.getText().toString());
                            editor.putString("longitude_shou_ji",IndexSendFragment.ji_shou_longitude);
                            editor.putString("latitude_shou_ji",IndexSendFragment.ji_shou_latitude);

                        }else if(flag == 13){
                            editor.putString("name_shou_qu",et_name.getText().toString());
                            editor.putString("phone_shou_qu",et_phone.getText().toString());
                            editor.putString("address_shou_qu",et_address.getText().toString());
                            editor.putString("addressDetail_shou_qu",et_addressDetail.getText().toString());
                            editor.putString("longitude_shou_qu",IndexPickupFragment.qu_shou_longitude);
                            editor.putString("latitude_shou_qu",IndexPickupFragment.qu_shou_latitude);

                        }else {
                            editor.putString("name_shou_store",et_name.getText().toString());
                            editor.putString("phone_shou_store",et_phone.getText().toString());
                            editor.putString("address_shou_store",et_address.getText().toString());
                            editor.putString("addressDetail_shou_store",et_addressDetail.getText().toString());
                            editor.putString("longitude_store",ConfirmStoreOrderActivity.longitude);
                            editor.putString("latitude_store",ConfirmStoreOrderActivity.latitude);

                        }
                        // commit writes synchronously, so the values are stored before the screen
                        // finishes or the network request starts.
                        editor.commit();
                        if(i%2 == 0){//保存到地址簿
                            saveAddressBook();
                        }else {
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @return true 表示开启
     */
    public boolean isLocationEnabled() {
        // From API 19 the single LOCATION_MODE setting decides, and a missing setting counts as
        // disabled. Older versions treat any non-empty allowed-providers list as enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                return Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure
                        .LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure
                    .LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 提示用户前往设置开启定位服务
     */
    private void openGPS() {
        // The positive button opens the system location settings; the negative button only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("您当前没有开启手机定位服务,请前往开启");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void saveAddressBook(){
        // The loading dialog cannot be dismissed by touching outside it; both HTTP callbacks
        // dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is assigned on the class rather than on this config instance, so the 8-second
        // value applies beyond this one request.
        HttpConfig.TIMEOUT = 8000;// 修改请求的超时时长 8S
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;// 不缓存
        final KJHttp kjh = new KJHttp(config);

        final HttpParams params = new HttpParams();
        // The user id comes from the "TUSOUSOU" preferences and is an empty string if none is
        // stored.
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = sp.getString("userId", "");

        GoSaveAddressBean goSaveAddressBean = new GoSaveAddressBean();
        goSaveAddressBean.setUserId(userId);
        goSaveAddressBean.setLocation(et_address.getText().toString());
        goSaveAddressBean.setAddress(et_addressDetail.getText().toString());

        goSaveAddressBean.setUserName(et_name.getText().toString());
        goSaveAddressBean.setPhone(et_phone.getText().toString());
        // The server type is 2 for sender and 3 for pickup person; every recipient mode (12, 13
        // and the store default) is sent as 1.
        if(flag ==2){
            goSaveAddressBean.setType(2);
        }else if(flag ==3){
            goSaveAddressBean.setType(3);
        }else {
            goSaveAddressBean.setType(1);
        }
        // Coordinates follow the same per-mode static sources used when saving to preferences.
        if(flag ==2){
            goSaveAddressBean.setLongitude(IndexSendFragment.ji_longitude);
            goSaveAddressBean.setLatitude(IndexSendFragment.ji_latitude);
        }else if(flag ==3){
            goSaveAddressBean.setLongitude(IndexPickupFragment.qu_longitude);
            goSaveAddressBean.setLatitude(IndexPickupFragment.qu_latitude);
        }else if(flag ==12){
            goSaveAddressBean.setLongitude(IndexSendFragment.ji_shou_longitude);
            goSaveAddressBean.setLatitude(IndexSendFragment.ji_shou_latitude);
        }else if(flag ==13){
            goSaveAddressBean.setLongitude(IndexPickupFragment.qu_shou_longitude);
            goSaveAddressBean.setLatitude(IndexPickupFragment.qu_shou_latitude);
        }else {
            goSaveAddressBean.setLongitude(ConfirmStoreOrderActivity.longitude);
            goSaveAddressBean.setLatitude(ConfirmStoreOrderActivity.latitude);
        }
        final Gson gson = new Gson();
        final String json = gson.toJson(goSaveAddressBean);

        // The request is a form post with two fields: the app key, and the whole bean serialized
        // as a JSON string under "params".
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);

        kjh.post(Constant.getServiceUrl() + "/address/addressManager", params ,new HttpCallBack() {
            @Override
            public void onSuccess(String respon) {
                super.onSuccess(respon);
                shapeLoadingDialog.dismiss();
                try {
                    // Any "%" not followed by two hex digits is escaped to "%25" first, so
                    // URLDecoder does not reject it. For example "50%off%20x" becomes
                    // "50%25off%20x", which decodes to "50%off x".
                    String JsonString = URLDecoder.decode(respon.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(JsonString, BackRespondBean.class);
                    // "0000" is the success code. On any other code the server message is shown,
                    // but the screen still finishes, as it does in every outcome of this request.
                    if(backRespondBean.getCode().equals("0000")){
                        finish();
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),backRespondBean.getMsg(),Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(PerfectInformationActivity.this, R.color.snackbarcolor)) ;
                        snackbar.show() ;
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),"请检查您的网络连接！",Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(PerfectInformationActivity.this, R.color.snackbarcolor)) ;
                    snackbar.show() ;
                    finish();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),"网络连接失败，请稍后再试",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(PerfectInformationActivity.this, R.color.snackbarcolor)) ;
                snackbar.show() ;
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen and still passes the event to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the request started in MyClick with code 1000, carrying
        // data, is processed; a cancelled pick is ignored silently.
        if (requestCode == 1000 && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            String[] contacts = getPhoneContacts(uri);
            // A null result means the cursor was null or empty, which is reported to the user as a
            // permissions problem.
            if (null != contacts) {
                // The picked contact goes into the same static fields that initView reads for this
                // mode, not directly into the views; the number is normalized first so it can pass
                // telRegex.
                if(flag ==2){
                    IndexSendFragment.str_name_ji = contacts[0];
                    IndexSendFragment.str_phone_ji = formatPhoneNum(contacts[1]);
                }else if(flag ==3){
                    IndexPickupFragment.str_name_qu = contacts[0];
                    IndexPickupFragment.str_phone_qu = formatPhoneNum(contacts[1]);
                }else if(flag ==12){
                    IndexSendFragment.str_name_shou = contacts[0];
                    IndexSendFragment.str_phone_shou = formatPhoneNum(contacts[1]);
                }else if(flag ==13){
                    IndexPickupFragment.str_name_shou = contacts[0];
                    IndexPickupFragment.str_phone_shou = formatPhoneNum(contacts[1]);
                }else {
                    ConfirmStoreOrderActivity.name = contacts[0];
                    ConfirmStoreOrderActivity.phone = formatPhoneNum(contacts[1]);
                }
            }else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_perfect_information),"读取联系人信息失败，请开启相关权限",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor)) ;
                snackbar.show() ;
            }
        }
    }

    /**
     * 获取联系人信息
     *
     * @param uri
     * @return 返回的是一个长度为2的数组
     */
    private String[] getPhoneContacts(Uri uri) {
        // Index 0 holds the display name and index 1 the phone number.
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        // The finally block closes the cursor on both return paths and if reading a column throws.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                contact[0] = cursor.getString(nameFieldColumnIndex);//获取姓名
                contact[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));//获取号码
                return contact;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String formatPhoneNum(String temp) {
        // Removes every "+86" and every non-digit character, so "+86 138-1234-5678" becomes
        // "13812345678".
        String regex = "(\\+86)|[^0-9]";
        return Pattern.compile(regex).matcher(temp).replaceAll("");
    }

}
