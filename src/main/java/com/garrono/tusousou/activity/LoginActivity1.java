/*
 * Verifies a phone number with an SMS code, then signs the user in through QQ or WeChat
 * authorization. The send-code button posts the number to the server. On success it starts
 * TimerService, whose "counting" broadcasts reach TimerReceiver and drive the resend countdown
 * label. The login button checks the number and code, then picks QQ or WeChat from the "qq" intent
 * extra. On the QQ path, onActivityResult hands the result to BaseUiListener, and only that leads
 * to login, which posts phone, code and openid; a successful reply is saved to the "TUSOUSOU"
 * preferences before a push alias is set, a login broadcast is sent and the screen closes.
 */
package com.garrono.tusousou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackLoginBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCodeBean;
import com.garrono.tusousou.bean.GoLoginBean;
import com.garrono.tusousou.service.TimerService;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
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

/**
 * 手机号验证后进行QQ或微信登录
 */
public class LoginActivity1 extends MyBaseActivity{

    private Button bt_login;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points to this instance, so destroying an older instance leaves a newer one's handle
     * in place.
     */
    public static LoginActivity1 loginActivity1;
    /**
     * Whole-string pattern, since matches() must consume all input: a 1, then one of 3 to 9, then
     * nine more digits, 11 in all; "13812345678" passes, "1381234567" (10 digits) and
     * "12812345678" fail.
     */
    private String telRegex = "[1][3456789]\\d{9}";
    /**
     * Assigned only when a QQ login starts; onActivityResult hands it to the Tencent SDK, so it
     * stays null if no QQ login has begun here.
     */
    private BaseUiListener mIUiListener;
    private Tencent mTencent;
    private UserInfo mUserInfo;
    private SharedPreferences.Editor editor;
    /**
     * Public static and set to 1, together with LoginActivity.flag, just before a WeChat auth
     * request is sent; nothing in this class resets it.
     */
    public static int flag = 0;
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView tv_getnum;
    /**
     * Static, so they outlive nothing by design: onDestroy sets both to null, and they are usable
     * only while this screen exists.
     */
    public static EditText et_num, et_password;
    /**
     * Created with the field, so the null check in onDestroy always finds a receiver to
     * unregister.
     */
    private TimerReceiver timerReceiver = new TimerReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        PublicWay.activityList.add(this);
        loginActivity1 = this;
        initToolbar();
        initView();
        // The filter covers both the SMS-received action and the "counting" action, but
        // TimerReceiver acts only on "counting"; other actions are ignored.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("counting");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(timerReceiver, intentFilter);
    }

    private void initToolbar(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title.setText("三方登录");
        //返回
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // The editor is kept in a field so the success callback in login writes user data into
        // this same "TUSOUSOU" file.
        SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        et_num = (EditText) findViewById(R.id.et_num);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_getnum = (TextView) findViewById(R.id.tv_getnum);

        tv_getnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!et_num.getText().toString().matches(telRegex)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "手机号格式不正确",
                            Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    // A new code request goes out only when no countdown is running, or when
                    // TimerReceiver has already set the resend-again text after reaching zero;
                    // taps during a running countdown do nothing.
                    if(!TimerService.isRunning||tv_getnum.getText().toString().equals("点击再次发送")){
                        getCode();
                    }
                }
            }
        });

        //登录
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!et_num.getText().toString().matches(telRegex)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "手机号格式不正确",
                            Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    // Only emptiness is checked here; the code itself is sent to the server as
                    // authCode inside login.
                    if(et_password.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "请输入验证码", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                        snackbar.show();
                    }else{
                        // The "qq" extra picks the provider: 1 means QQ, and any other value,
                        // including the default 0 when the extra is absent, means WeChat.
                        int qq = getIntent().getIntExtra("qq",0);
                        if(qq==1){
                            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                            mIUiListener = new BaseUiListener();
                            // The result comes back through onActivityResult, which passes it to
                            // mIUiListener, so that field must be set before this call.
                            mTencent.login(LoginActivity1.this, "all", mIUiListener);
                        }else{
                            IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity1.this, "YOUR_WECHAT_APP_ID", true);
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            if (!api.isWXAppInstalled()) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "尚未安装微信客户端",
                                        Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                // Both flags already hold 1 before sendReq, so they are set by the
                                // time any WeChat response arrives.
                                LoginActivity.flag = 1;
                                flag = 1;
                                final SendAuth.Req req = new SendAuth.Req();
                                // The scope asks WeChat for user-info authorization; the state
                                // string is returned unchanged in the WeChat response.
                                req.scope = "snsapi_userinfo";
                                req.state = "tusousou_wechat_sdk_微信登录";
                                api.sendReq(req);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a loading dialog the user cannot dismiss by tapping outside, then posts the phone
     * number with user type "1" as a JSON string under "params", plus the app key. Reply code
     * "0000" starts the countdown service; any other code asks the user to resend.
     */
    private void getCode(){
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // HttpConfig.TIMEOUT is static, so the 8000 ms value holds for every later KJHttp request,
        // not only this one; cacheTime 0 keeps a repeated request from being served from cache.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoCodeBean goCodeBean = new GoCodeBean();
        goCodeBean.setPhoneNum(et_num.getText().toString());
        goCodeBean.setUserType("1");
        final Gson gson = new Gson();
        String jsonStr = gson.toJson(goCodeBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonStr);
        kjh.post(Constant.getServiceUrl().concat("/user/sendCode"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Before URL-decoding, any '%' not followed by two hex digits is escaped to
                    // "%25" so URLDecoder does not throw on it; for example "50%" becomes "50%25"
                    // and decodes back to "50%", while "%E4" is left to be decoded.
                    String jsonStr = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})","%25"),"utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(jsonStr, BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "验证码已发送，请注意查收", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                        snackbar.show();
                        // The label starts at 60 seconds at once; TimerReceiver then overwrites it
                        // from the service's broadcasts.
                        tv_getnum.setText("60秒后重发");
                        Intent timeIntent = new Intent(LoginActivity1.this, TimerService.class);
                        startService(timeIntent);
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "发送失败，请点击再次发送", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The dialog is dismissed on both the success and failure paths.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Turns the service's "counting" broadcasts into label text: a time extra of 42 shows
     * "42秒后重发", while 0, which is also the default when the extra is missing, shows the
     * resend-again text that the send-code click handler checks for.
     */
    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("counting")){
                int time = intent.getIntExtra("time", 0);
                if(time==0){
                    tv_getnum.setText("点击再次发送");
                }else{
                    tv_getnum.setText(time+"秒后重发");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        if(timerReceiver!=null){
            unregisterReceiver(timerReceiver);
        }

        // isRunning is cleared and the service stopped, so the next instance of this screen can
        // request a code at once instead of being blocked by the check on isRunning.
        if(TimerService.isRunning){
            TimerService.isRunning = false;
            Intent stopIntent = new Intent(LoginActivity1.this, TimerService.class);
            stopService(stopIntent);
        }
        // Clears the static view references so these destroyed views are not kept reachable
        // through the class.
        et_num = null;
        et_password = null;
        if(loginActivity1 == this){
            loginActivity1 = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the login body with platform 1, the given method, the phone as login name, an empty
     * password, the openid and the SMS code as authCode. The QQ path calls it with method 3 after
     * disabling the login button, which is why every outcome below enables it again.
     */
    private void login(final int loginMethod, final String openId){
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoLoginBean goLoginBean = new GoLoginBean();
        goLoginBean.setLoginPlatform(1);
        goLoginBean.setLoginMethod(loginMethod);
        goLoginBean.setLoginName(et_num.getText().toString());
        goLoginBean.setPassWord("");
        goLoginBean.setOpenID(openId);
        goLoginBean.setAuthCode(et_password.getText().toString());
        final Gson gson = new Gson();
        String jsonStr = gson.toJson(goLoginBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonStr);
        kjh.post(Constant.getServiceUrl().concat("/user/logined"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String jsonStr = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})","%25"),"utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(jsonStr, BackRespondBean.class);
                    // On "0000" the reply is parsed a second time so its "data" member can be read
                    // as BackLoginBean.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject data = new JSONObject(jsonStr);
                            String dataStr = data.getString("data");
                            final BackLoginBean backLoginBean = gson.fromJson(dataStr, BackLoginBean.class);
                            editor.putString("userId", backLoginBean.getUserId());
                            editor.putString("invitationCode", backLoginBean.getInvitationCode());
                            // isLogin 1 marks the user as signed in for other readers of the
                            // "TUSOUSOU" file.
                            editor.putInt("isLogin", 1);
                            editor.putInt("isPayPassword", backLoginBean.getIsPayPassWord());
                            editor.putString("userPhone", backLoginBean.getUserPhone());
                            editor.putString("accessToken", backLoginBean.getAccessToken());
                            editor.putString("password", backLoginBean.getPassword());
                            // commit() writes synchronously, so the read that follows already sees
                            // the new userId.
                            editor.commit();
                            SharedPreferences preferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                            String alias = preferences.getString("userId", "");
                            // The stored userId serves both as the int sequence, via parseInt, and
                            // as the alias string; a non-numeric userId throws here after the
                            // preferences are saved, and the outer catch then shows the network
                            // message.
                            JPushInterface.setAlias(LoginActivity1.this, Integer.parseInt(alias), backLoginBean.getUserId());

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "登录成功", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                            snackbar.show();
                            // The broadcast is sent before finish so receivers learn of the login
                            // while this screen is still closing.
                            sendLoginBroadcast();
                            bt_login.setEnabled(true);
                            bt_login.setClickable(true);
                            finish();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Rethrown so the outer catch enables the button again and shows a
                            // message instead of leaving the button disabled.
                            throw e1;
                        }
                    } else {
                        bt_login.setEnabled(true);
                        bt_login.setClickable(true);
                        // The server's own message is shown as received.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    bt_login.setEnabled(true);
                    bt_login.setClickable(true);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Without this the button would stay disabled after a failed request on the QQ
                // path.
                bt_login.setEnabled(true);
                bt_login.setClickable(true);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Handles the QQ authorization result. On completion it reads openid, access_token and
     * expires_in, sets them on mTencent and then asks for user info; login(3, openID) runs only
     * when that second request completes, and the user-info response itself is not used.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "授权成功", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
            snackbar.show();
            // A missing key throws JSONException, which is only printed, so no user-info request
            // and no login follow.
            JSONObject obj = (JSONObject) response;
            try {
                final String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        // Disabled here so repeated taps cannot start a second server login while
                        // this one is pending.
                        bt_login.setEnabled(false);
                        bt_login.setClickable(false);
                        login(3, openID);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Snackbar snackbar1 = Snackbar.make(findViewById(R.id.activity_login1), "登录失败",
                                Snackbar.LENGTH_SHORT);
                        snackbar1.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                        snackbar1.show();
                    }

                    @Override
                    public void onCancel() {
                        Snackbar snackbar2 = Snackbar.make(findViewById(R.id.activity_login1), "取消登录",
                                Snackbar.LENGTH_SHORT);
                        snackbar2.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
                        snackbar2.show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "授权失败", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
            snackbar.show();
        }

        @Override
        public void onCancel() {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login1), "取消授权", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginActivity1.this, R.color.snackbarcolor));
            snackbar.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            // Forwards the QQ result to mIUiListener, which fires the BaseUiListener callbacks
            // above.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setPackage limits delivery of "com.sousou.login_success" to receivers inside this app's own
     * package.
     */
    private void sendLoginBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.sousou.login_success");
        mIntent.setPackage(getPackageName());
        sendBroadcast(mIntent);
    }

}
