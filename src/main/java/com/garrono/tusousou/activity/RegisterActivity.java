/*
 * Handles phone-number registration: SMS code request, a resend countdown, password visibility
 * toggles and the final register call. MyClick handles every click. Before it calls getCode it
 * checks the phone format, and before it calls register it checks the phone, both passwords and
 * the SMS code. Both calls post JSON built from the form fields and interpret the URL-encoded
 * reply. A successful getCode starts TimerService, whose "counting" broadcasts reach TimerReceiver
 * and rewrite the resend label. The static TimerService.isRunning flag, together with that label,
 * decides whether another code may be requested. onDestroy unregisters the receiver and stops the
 * service if the flag is still set.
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
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCodeBean;
import com.garrono.tusousou.bean.GoRegisterBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.service.TimerService;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 *	注册页面
 *
 */
public class RegisterActivity extends MyBaseActivity {
    //加载提示框
    private ShapeLoadingDialog shapeLoadingDialog;
    // 手机号正则表达式
    private String telRegex = "[1][3456789]\\d{9}";
    // 密码正则表达式
    private String pasRegex = "^[a-zA-Z0-9]{6,16}$";
    //SharedPreferences编辑器
    private SharedPreferences.Editor editor;
    //查看密码按钮点击次数
    private int i = 0;
    /**
     * Together with i above, these count clicks on the two eye icons: an even count before the
     * click shows the text, an odd count hides it, so each click toggles.
     */
    private int j = 0;
    //手机号
    private EditText et_num;
    //邀请码
    private EditText et_invite;
    //密码
    private EditText et_password;
    //重复密码
    private EditText et_Rpassword;
    //验证码
    private EditText et_putnum;
    //查看密码按钮
    private ImageView iv_eye, iv_eye1;
    //获取验证按钮
    private TextView tv_getnum;
    //注册按钮
    private Button btn_register;
    //定时器接收广播
    private TimerReceiver timerReceiver = new TimerReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //加入到活动管理器
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
        // Listens for both the SMS action and the timer's "counting" action, but onReceive only
        // reacts to "counting".
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("counting");
        // Registered after initView so tv_getnum already exists when the first countdown broadcast
        // arrives; the matching unregister is in onDestroy.
        registerReceiver(timerReceiver, filter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Opens the same "TUSOUSOU" preferences file that other screens read the userId from.
        editor = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit();
        et_num = (EditText) findViewById(R.id.et_num);
        et_password = (EditText) findViewById(R.id.et_password);
        et_Rpassword = (EditText) findViewById(R.id.et_Rpassword);
        et_invite = (EditText) findViewById(R.id.et_invite);
        et_putnum = (EditText) findViewById(R.id.et_putnum);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye1 = (ImageView) findViewById(R.id.iv_eye1);
        tv_getnum = (TextView) findViewById(R.id.tv_getnum);
        btn_register = (Button) findViewById(R.id.btn_register);
        // One shared listener dispatches on view id, so a new clickable view needs both a
        // setOnClickListener here and a case in MyClick.
        MyClick myClick = new MyClick();
        iv_eye.setOnClickListener(myClick);
        iv_eye1.setOnClickListener(myClick);
        tv_getnum.setOnClickListener(myClick);
        btn_register.setOnClickListener(myClick);
    }

    /**
     * 初始化软件标题栏
     */
    private void initToolbar() {
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("注册");
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 点击获取验证码接口调用
     */
    private void getCode() {
        // A new dialog is made on each request and stored in the field that the callbacks later
        // dismiss.
        shapeLoadingDialog = new ShapeLoadingDialog(RegisterActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // 请求超时 8秒
        HttpConfig.TIMEOUT = 8000;
        // HttpConfig.TIMEOUT, set above, is static, so the 8-second timeout is process-wide; the
        // cache time of 0 applies only to this config.
        HttpConfig config = new HttpConfig();
        // 不缓存
        config.cacheTime = 0;
        // 创建KJHttp
        final KJHttp kjh = new KJHttp(config);
        // 创建HttpParams以封装请求参数
        HttpParams params = new HttpParams();
        GoCodeBean bean = new GoCodeBean();
        bean.setPhoneNum(et_num.getText().toString());
        // The code request always sends user type "1" as a string, while register sends the role
        // from the intent as an int.
        bean.setUserType("1");
        final Gson gson = new Gson();
        final String jsonStr = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonStr);
        kjh.post(Constant.getServiceUrl().concat("/user/sendCode"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Escapes stray '%' signs that are not followed by two hex digits as "%25"
                    // before URL-decoding, so URLDecoder does not throw on them.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decode_t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decode_t, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    // "0000" is treated as success; any other code gets a generic failure message
                    // rather than the server's text.
                    if (code.equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "验证码已发送，请注意查收", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Sets the first countdown label at once, so the label already shows the
                        // countdown before the service's first broadcast.
                        tv_getnum.setText("60秒后重发");
                        Intent intent = new Intent(RegisterActivity.this, TimerService.class);
                        startService(intent);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "发送失败，请点击再次发送", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }

        });
    }

    /**
     * 点击注册接口调用
     */
    private void register() {
        shapeLoadingDialog = new ShapeLoadingDialog(RegisterActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // 请求超时 8秒
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // 不缓存
        config.cacheTime = 0;
        // 创建KJHttp
        final KJHttp kjh = new KJHttp(config);
        // 创建HttpParams以封装请求参数
        HttpParams params = new HttpParams();
        GoRegisterBean bean = new GoRegisterBean();
        bean.setPhone(et_num.getText().toString());
        bean.setPassWord(et_password.getText().toString());
        bean.setInvitationCode(et_invite.getText().toString());
        bean.setAuthCode(et_putnum.getText().toString());
        // A missing "registerRole" extra sends user type 0.
        int intExtra = getIntent().getIntExtra("registerRole", 0);
        bean.setUserType(intExtra);
        final Gson gson = new Gson();
        final String jsonStr = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonStr);
        kjh.post(Constant.getServiceUrl().concat("/user/register"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decode_t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decode_t, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    if (code.equals("0000")) {
                        try {
                            // "data" is parsed into a user-id bean only after the status check; a
                            // missing "data" member throws JSONException before the success
                            // message or navigation.
                            JSONObject jsonObject = new JSONObject(decode_t);
                            String data = jsonObject.getString("data");
                            GoUserIdBean goUserIdBean = gson.fromJson(data, GoUserIdBean.class);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "注册成功", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            //如果是企业用户跳转企业认证界面
                            if (getIntent().getIntExtra("registerRole", 0) == 2) {
                                // Role 2 also opens company verification; for every role the
                                // register screen then finishes.
                                Intent intent = new Intent(RegisterActivity.this, CompanyAuthenticationActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        } catch (JSONException e) {
                            // Only logged: the dialog is already dismissed and no message appears,
                            // so the user stays on the form.
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The field is set when it is declared, so this check always passes and the receiver
        // registered in onCreate is always removed.
        if (timerReceiver != null) {
            unregisterReceiver(timerReceiver);
        }
        // Clears the shared flag before stopping the service, so a later screen does not see a
        // countdown still marked as running.
        if (TimerService.isRunning){
            //释放定时器
            TimerService.isRunning=false;
            stopService(new Intent(RegisterActivity.this,TimerService.class));
        }
        super.onDestroy();
    }

    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "counting" broadcasts update the label; SMS broadcasts from the same filter are
            // ignored.
            if (intent.getAction().equals("counting")) {
                int timer = intent.getIntExtra("time", 0);
                // A time of 0 restores the exact resend text that MyClick compares against, so the
                // two strings must stay identical.
                if (timer == 0) {
                    tv_getnum.setText("点击再次发送");
                } else {
                    tv_getnum.setText(timer + "秒后重发");
                }

            }
        }
    }

    //注册页面点击事件
    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_register://注册
                    // Checks run in order (phone, both password formats, equality, non-empty
                    // code), and only the first failure shows its message. The phone must be 11
                    // digits, starting with 1 and then a digit from 3 to 9. Passwords must be 6–16
                    // ASCII letters or digits, so "abc12" or anything containing a symbol fails.
                    if (et_num.getText().toString().matches(telRegex)) {
                        //验证密码合适否
                        if (et_password.getText().toString().matches(pasRegex) && et_Rpassword.getText().toString().matches(pasRegex)) {
                            //两次密码输入是否一样
                            if (et_password.getText().toString().equals(et_Rpassword.getText().toString())) {
                                // The SMS code is only checked for being non-empty; its value is
                                // judged by the server.
                                if (et_putnum.getText().toString().equals("")) {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请输入验证码", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    register();
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "两次密码输入不一致", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "密码格式不正确", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                case R.id.iv_eye://查看密码
                    // On an even count the icon opens and the field switches to the
                    // visible-password variation.
                    if (i % 2 == 0) {
                        iv_eye.setImageResource(R.mipmap.icon_eye_open);
                        //设置EditText文本为可见的
                        et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {

                        //设置EditText文本为隐藏的
                        iv_eye.setImageResource(R.mipmap.icon_eye_close);
                        // Hiding combines the text class with the password variation, so the
                        // characters are masked again.
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    i++;
                    break;
                case R.id.iv_eye1://查看密码
                    if (j % 2 == 0) {
                        iv_eye1.setImageResource(R.mipmap.icon_eye_open);
                        //设置EditText文本为可见的
                        et_Rpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {

                        //设置EditText文本为隐藏的
                        iv_eye1.setImageResource(R.mipmap.icon_eye_close);
                        et_Rpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    j++;
                    break;
                case R.id.tv_getnum://获取验证码
                    if (et_num.getText().toString().matches(telRegex)) {
                        // A new code may be requested when no countdown is running, or when the
                        // label shows the resend text after the countdown reaches 0. Clicks in
                        // between do nothing and show no message.
                        if (!TimerService.isRunning || tv_getnum.getText().toString().equals("点击再次发送")) {
                            getCode();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
            }
        }
    }
}
