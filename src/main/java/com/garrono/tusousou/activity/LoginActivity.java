/*
 * Runs phone-number login: the user enters a mobile number, requests an SMS code through getCode,
 * and submits it through login, while the QQ and WeChat icons start third-party authorization
 * instead. Both server calls post an appkey plus a JSON-encoded bean, repair stray percent signs,
 * URL-decode the reply, and treat response code "0000" as success. A successful login stores the
 * returned user fields in the "TUSOUSOU" preferences, sets a JPush alias, sends broadcasts and
 * finishes. The resend countdown runs in TimerServiceLogin, which reports back through
 * "counting_login" broadcasts handled by TimerReceiver; that receiver is registered in onCreate
 * and must be unregistered in onDestroy.
 */
package com.garrono.tusousou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackLoginBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCodeBean;
import com.garrono.tusousou.bean.GoLoginBean;
import com.garrono.tusousou.service.TimerServiceLogin;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class LoginActivity extends MyBaseActivity {
    /**
     * Obtained in initView; values are written and committed only in the successful-login branch
     * of login.
     */
    private SharedPreferences.Editor editor;
    private Button btn_login;
    private TextView tv_getnum, tv_idpass, tv_person;
    private EditText et_num, et_password;
    /**
     * Used with matches(), so the whole input must fit: 11 digits, first digit 1, second digit 3
     * to 9. For example "13812345678" passes, while "12812345678" fails on its second digit and
     * "138123456789" fails on length.
     */
    private String telRegex = "[1][3456789]\\d{9}";
    /**
     * Created with the activity so the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    private TimerReceiver timerReceiver = new TimerReceiver();
    private ImageView iv_agree,iv_weixin, iv_qq;
    /**
     * Counts taps on the agreement checkbox, and its parity decides the state; agreeBoolean starts
     * true, so the agreement counts as accepted until the first tap.
     */
    private int agree = 0;
    private boolean agreeBoolean = true;
    /**
     * Set to 1 just before a WeChat authorization request is sent; nothing in this class reads it
     * or resets it.
     */
    public static int flag;
    /**
     * Points at the latest created instance; onDestroy clears it only if it still points at the
     * instance being destroyed, so an older instance cannot wipe a newer one's reference.
     */
    public static LoginActivity loginActivity;

    /**
     * Replaced on every request, and each callback dismisses whatever dialog this field holds when
     * it fires.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Added to the shared activity list here and removed in onDestroy; both steps are needed
        // to keep the list in step with live screens.
        PublicWay.activityList.add(this);
        loginActivity =this;
        initToolbar();
        initView();
        //注册短信监听
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("counting_login");
        registerReceiver(timerReceiver, intentFilter);
    }

    private void initView() {
        // The preference file name must match the one read back after login to build the JPush
        // alias.
        editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
        et_num = (EditText) findViewById(R.id.et_num);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_getnum = (TextView) findViewById(R.id.tv_getnum);
        tv_idpass = (TextView) findViewById(R.id.tv_idpass);
        // Adds the underline flag to the agreement link's paint, keeping any flags it already had.
        tv_idpass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_person = (TextView) findViewById(R.id.tv_person);
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);

        // A single listener serves all seven views and dispatches on the clicked view's id.
        MyClick myClick = new MyClick();
        tv_getnum.setOnClickListener(myClick);
        tv_idpass.setOnClickListener(myClick);
        btn_login.setOnClickListener(myClick);
        tv_person.setOnClickListener(myClick);
        iv_agree.setOnClickListener(myClick);
        iv_weixin.setOnClickListener(myClick);
        iv_qq.setOnClickListener(myClick);
    }

    /**
     * Created anew on each QQ tap and then used again inside BaseUiListener to store the returned
     * token.
     */
    private Tencent mTencent;
    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent();

            switch (v.getId()) {
                case R.id.tv_getnum://获取验证码

                    // Validates the number before any network call; on a mismatch the method
                    // returns and nothing is sent.
                    if (!et_num.getText().toString().matches(telRegex)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    }
                    // Sends a request only when no countdown is running, or when the label shows
                    // the text TimerReceiver sets when the count reaches 0; taps during a running
                    // countdown do nothing.
                    if (!TimerServiceLogin.isRunning || tv_getnum.getText().toString().equals("点击再次发送")) {
                        getCode();
                    }

                    break;
                case R.id.tv_idpass://用户使用协议

                    i.setClass(LoginActivity.this, AgreeActivity.class);
                    startActivity(i);
                    break;
                case R.id.btn_login://登录

                    if (agreeBoolean) {
                        //判断手机号和验证码的合理性

                        if (et_num.getText().toString().matches(telRegex)) {
                            // An empty code field blocks submission. Otherwise the button is
                            // disabled so repeated taps cannot send duplicate requests, and every
                            // callback path in login enables it again.
                            if (!et_password.getText().toString().equals("")) {
                                btn_login.setClickable(false);
                                btn_login.setEnabled(false);
                                // Type 1 means SMS-code login, so no third-party openId is sent.
                                login(1,"");
                            } else {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请输入验证码", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请勾选用户使用协议", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                case R.id.tv_person://注册个人账户

                    if (agreeBoolean) {
                        i.setClass(LoginActivity.this, RegisterActivity.class);
                        // The role value 1 tells RegisterActivity which kind of account to
                        // register.
                        i.putExtra("registerRole", 1);
                        startActivity(i);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请勾选用户使用协议", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }


                    break;
                case R.id.iv_agree:

                    // Traced from the start: agree is 0 (even), so the first tap shows the dark
                    // image, sets agreeBoolean to false and makes agree 1; the second tap sees 1
                    // (odd) and restores the light image and true.
                    if (agree % 2 == 0) {
                        iv_agree.setImageResource(R.mipmap.checkbox_round_dark);
                        agreeBoolean = false;
                    } else {
                        iv_agree.setImageResource(R.mipmap.checkbox_round_light);
                        agreeBoolean = true;
                    }
                    agree++;

                    break;
                case R.id.iv_weixin:
                    if (agreeBoolean) {
                        // The API object is created and registered on every tap rather than once
                        // per activity.
                        IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        // Without an installed WeChat client the request cannot be handed off, so
                        // only a message is shown.
                        if (!api.isWXAppInstalled()) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "尚未安装微信客户端", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            flag = 1;
                            final SendAuth.Req req = new SendAuth.Req();
                            // Asks for the user-info scope; the state string is custom data
                            // attached to the request.
                            req.scope = "snsapi_userinfo";
                            req.state = "tusousou_wechat_sdk_微信登录"; //自定义信息
                            api.sendReq(req);
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请勾选用户使用协议", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                break;
                case R.id.iv_qq:
                    if (agreeBoolean) {
                        // The login result comes back through onActivityResult, which forwards it
                        // to mIUiListener, so the listener must be assigned before login is
                        // called.
                        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                        mIUiListener = new BaseUiListener();
                        mTencent.login(LoginActivity.this,"all", mIUiListener);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请勾选用户使用协议", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
            }
        }
    }

    /**
     * Stays null until the first QQ tap; onActivityResult forwards QQ results to whatever this
     * holds at that moment.
     */
    private BaseUiListener mIUiListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the QQ login request code is routed to the SDK; other results go straight to the
        // superclass.
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, mIUiListener);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private UserInfo mUserInfo;
    /**
     * Handles QQ authorization. On success it copies openid, access_token and expires_in into
     * mTencent, fetches the user profile with that token, and calls login(3, openID) once the
     * profile request completes. The profile content is never read, because its success is used
     * only as the trigger for login.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "授权成功", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
            snackbar.show();
            // The cast expects a JSONObject. If any of the three keys is missing, getString throws
            // a JSONException; the catch below only prints it, so no login is attempted and no
            // message appears.
            JSONObject obj = (JSONObject) response;
            try {
                final String openID = obj.getString("openid");
                final String accessToken = obj.getString("access_token");
                final String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(final Object response) {
                        // Type 3 marks a QQ login. login still sends whatever text the number and
                        // code fields currently hold alongside the openId.
                        login(3,openID);
                    }
                    @Override
                    public void onError(UiError e) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "登录失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    @Override
                    public void onCancel() {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "取消登录", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(UiError e) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "授权失败", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
            snackbar.show();
        }
        @Override
        public void onCancel() {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "取消授权", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
            snackbar.show();
        }
    }

    private void getCode() {
        // Blocks touches outside the dialog so the screen cannot be used while the request is
        // pending.
        shapeLoadingDialog = new ShapeLoadingDialog(LoginActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is assigned through the class, so it is shared state rather than a setting of
        // this request alone; cacheTime 0 keeps a cached reply from being returned.
        HttpConfig.TIMEOUT = 8000;
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoCodeBean goCodeBean = new GoCodeBean();
        goCodeBean.setPhoneNum(et_num.getText().toString());
        // User type "1" is sent along with the number in the JSON params field.
        goCodeBean.setUserType("1");
        final Gson gson = new Gson();
        String dataJson = gson.toJson(goCodeBean);

        // The server expects two form fields: the app key and a "params" field holding the bean
        // serialized as JSON.
        params.put("appkey", Constant.getAppKey());
        params.put("params", dataJson);

        kjh.post(Constant.getServiceUrl() + "/user/sendCode", params, new 
HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Replaces every "%" not followed by two hex digits with "%25", so URLDecoder
                    // does not throw on it. For example "50%off" becomes "50%25off" and decodes
                    // back to "50%off", while "%20" is left alone and decodes to a space. Note
                    // that URLDecoder also turns any "+" into a space.
                    String fixedJsonEncoded = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String fixedJsonDecoded = URLDecoder.decode(fixedJsonEncoded, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(fixedJsonDecoded, BackRespondBean.class);
                    // A missing code field throws a NullPointerException here, which lands in the
                    // catch below and shows the network-error message.
                    if (backRespondBean.getCode().equals("0000")) {//successful
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "验证码已发送，请注意查收", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                        // The label is set right away; after that the service takes it over
                        // through counting_login broadcasts.
                        tv_getnum.setText("60秒后重发");
                        //开启重发倒计时
                        Intent intent = new Intent(LoginActivity.this, TimerServiceLogin.class);
                        startService(intent);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "发送失败，请点击再次发送", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }


        });
    }

    @Override
    protected void onDestroy() {
        // Sends paycode "101" on every destroy. Because the success path in login calls finish(),
        // this also runs after a successful login, so listeners receive "100" first and then
        // "101".
        Intent intent = new Intent("com.sendmessage.cn");
        intent.putExtra("paycode", "101");
        sendBroadcast(intent);
        if (timerReceiver != null) {
            unregisterReceiver(timerReceiver);
        }
        // Clears the running flag before stopping the service, so a later screen's getCode check
        // sees no countdown in progress.
        if (TimerServiceLogin.isRunning) {
            //停止服务
            TimerServiceLogin.isRunning = false;
            stopService(new Intent(this, TimerServiceLogin.class));
        }
        PublicWay.activityList.remove(this);
        // Compares with this instance so a newer LoginActivity's static reference is left in
        // place.
        if (loginActivity == this) {
            loginActivity = null;
        }
        super.onDestroy();
    }

    private void login(int type, String openId) {
        shapeLoadingDialog = new ShapeLoadingDialog(LoginActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoLoginBean goLoginBean = new GoLoginBean();
        // The method number follows the comment: 1 for an SMS code, 3 for QQ. The password is
        // always empty here because neither route uses one.
        goLoginBean.setLoginPlatform(1);//调用接口平台
        goLoginBean.setLoginMethod(type);//登录方式 1短信验证 3QQ
        goLoginBean.setLoginName(et_num.getText().toString());//登录名
        goLoginBean.setPassWord("");//登录密码
        goLoginBean.setOpenID(openId);//第三方登录
        goLoginBean.setAuthCode(et_password.getText().toString());//验证码
        final Gson gson = new Gson();
        String dataJson = gson.toJson(goLoginBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", dataJson);

        kjh.post(Constant.getServiceUrl() + "/user/logined", params, new 
HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String fixedJsonEncoded = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String fixedJsonDecoded = URLDecoder.decode(fixedJsonEncoded, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(fixedJsonDecoded, BackRespondBean.class);
                    // On success the reply is parsed twice: once into BackRespondBean for the
                    // code, and again as a JSONObject so the nested "data" text can be
                    // deserialized into BackLoginBean.
                    if (backRespondBean.getCode().equals("0000")) {//successful
                        System.out.println("登录接口----成功：" + backRespondBean.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(fixedJsonDecoded);
                            BackLoginBean backLoginBean = (BackLoginBean) gson.fromJson(jsonObject.getString("data"), BackLoginBean.class);
                            editor.putString("userId", backLoginBean.getUserId());
                            editor.putString("invitationCode", backLoginBean.getInvitationCode());
                            editor.putInt("isLogin", 1);
                            editor.putInt("isPayPassword", backLoginBean.getIsPayPassWord());
                            editor.putString("userPhone", backLoginBean.getUserPhone());
                            editor.putString("accessToken", backLoginBean.getAccessToken());
                            editor.putString("password", backLoginBean.getPassword());
                            // commit() writes synchronously, so the preferences read just below
                            // already see the new userId.
                            editor.commit();

                            /*JPush Alias*/
                            SharedPreferences preferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                            // The stored userId is parsed as the integer sequence for setAlias,
                            // and the same userId string is the alias. A non-numeric id throws
                            // NumberFormatException, which skips the JSONException catch and
                            // reaches the outer catch with the network message.
                            int userId = Integer.parseInt(preferences.getString("userId", ""));
                            JPushInterface.setAlias(LoginActivity.this, userId, backLoginBean.getUserId());

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "登录成功", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                            snackbar.show();

                            // Paycode "100" signals success on the shared channel;
                            // sendLoginBroadcast then sends the separate login-success action.
                            Intent intent = new Intent("com.sendmessage.cn");
                            intent.putExtra("paycode", "100");
                            sendBroadcast(intent);
                            //发送登录成功广播
                            sendLoginBroadcast();

                            // Re-enables the button before finishing, matching the disable done in
                            // the click handler.
                            btn_login.setClickable(true);
                            btn_login.setEnabled(true);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btn_login.setClickable(true);
                            btn_login.setEnabled(true);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "登录失败", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }




                    } else if(backRespondBean.getCode().equals("8000")){
                        // For response code "8000" the flow moves to LoginActivity1 with the extra
                        // qq set to 1, and this screen closes.
                        Intent intent = new Intent(LoginActivity.this, LoginActivity1.class);
                        intent.putExtra("qq", 1);
                        startActivity(intent);
                        btn_login.setClickable(true);
                        btn_login.setEnabled(true);
                        finish();

                    } else {
                        // Any other code shows the server's own msg text and lets the user try
                        // again.
                        btn_login.setClickable(true);
                        btn_login.setEnabled(true);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Catches decode, parse and null failures alike, and re-enables the button so
                    // the screen is not left locked.
                    e.printStackTrace();
                    btn_login.setClickable(true);
                    btn_login.setEnabled(true);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Transport failure: the dialog is closed and the button enabled again before the
                // message is shown.
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                btn_login.setClickable(true);
                btn_login.setEnabled(true);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }


        });
    }

    /**
     * 应用栏
     */
    private void initToolbar() {
        // The back area simply finishes; tv_desc becomes the entry to password login and, like the
        // other login routes, requires the agreement to be checked.
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);//返回
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        // The title is hidden on this screen while the right-hand text is shown.
        tv_title.setVisibility(View.GONE);
        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_desc.setVisibility(View.VISIBLE);
        tv_desc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (agreeBoolean) {
                    Intent intent = new Intent(LoginActivity.this, LoginPasswordActivity.class);
                    startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请勾选用户使用协议", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        });

    }

    /**
     * Announces success through a separate action string from the paycode broadcast, so each kind
     * of listener can subscribe to just one of them.
     */
    private void sendLoginBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.sousou.login_success");
        sendBroadcast(intent);
    }

    /**
     * Also receives SMS broadcasts through the shared filter, but only the countdown action
     * changes the view.
     */
    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("counting_login")) {//更新view
                // A missing "time" extra counts as 0 and shows the resend text, which is the exact
                // string the click handler compares against to allow a resend.
                int time = intent.getIntExtra("time", 0);
                if (time == 0) {
                    tv_getnum.setText("点击再次发送");
                } else {
                    // For example, time 45 shows "45秒后重发", matching the "60秒后重发" label set when
                    // the code was sent.
                    tv_getnum.setText(time + "秒后重发");
                }
            }
        }
    }
}
