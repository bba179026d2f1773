/*
 * Runs a phone-number-and-password login screen: the input is checked locally, then posted to the
 * server, and a successful reply is stored in shared preferences before the screen closes.
 * Pressing login checks both fields against regexes, disables the button and calls login(), which
 * shows a loading dialog and sends the request. The callback decodes the reply and either saves
 * the returned user fields, sets the push alias, sends two package-local broadcasts and finishes,
 * or turns the button back on and shows a message. The preferences editor is set in initView() and
 * used later by the callback, so initView() must run before any login.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garrono.tusousou.bean.GoLoginBean;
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

public class LoginPasswordActivity extends MyBaseActivity {
    private EditText et_num, et_password;
    private ImageView iv_eye;
    /**
     * Parity of this count picks the password visibility state: even shows the text, odd hides it.
     */
    private int clickCount = 0;
    private Button bt_login;
    /**
     * Matches exactly 11 digits starting with 1 and a second digit from 3 to 9, so "13812345678"
     * passes but "12812345678" fails.
     */
    private String telRegex = "[1][3456789]\\d{9}";
    /**
     * Accepts 6 to 16 ASCII letters or digits only, so "abc12" (5 characters) and "abc_123"
     * (underscore) are rejected.
     */
    private String pasRegex = "^[a-zA-Z0-9]{6,16}$";
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Editor of the "TUSOUSOU" preferences, created in initView() and committed only after a
     * successful login.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);

        // Adds this screen to the shared activity list kept in PublicWay.
        PublicWay.activityList.add(this);

        initToolbar();
        initView();
    }

    private void initToolbar() {
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText("账号密码登录");

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        editor = preferences.edit();

        et_num = (EditText) findViewById(R.id.et_num);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);

        iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap clickCount is 0, so the open-eye icon and the first input type
                // are applied; the second tap sees 1 and switches back; the two input types are
                // always set together with their matching icon.
                if (clickCount % 2 == 0) {
                    iv_eye.setImageResource(R.mipmap.icon_eye_open);
                    et_password.setInputType(144);
                } else {
                    iv_eye.setImageResource(R.mipmap.icon_eye_close);
                    et_password.setInputType(129);
                }
                clickCount++;
            }
        });

        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must match, otherwise the request is never sent and the button stays
                // enabled.
                if (!et_num.getText().toString().matches(telRegex) || !et_password.getText().toString().matches(pasRegex)) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_login_password), "手机号或密码格式不正确", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginPasswordActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    return;
                }

                // Disabling before the request stops a second tap from sending a duplicate login;
                // every non-success path below enables it again.
                bt_login.setClickable(false);
                bt_login.setEnabled(false);

                login();
            }
        });
    }

    private void login() {
        shapeLoadingDialog = new ShapeLoadingDialog(LoginPasswordActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // The timeout is assigned on the HttpConfig class itself, not on the config instance built
        // next.
        HttpConfig.TIMEOUT = 8000;//设置请求超时时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 缓存过期时间
        KJHttp kjh = new KJHttp(config);

        HttpParams params = new HttpParams();

        GoLoginBean goLoginBean = new GoLoginBean();
        // The platform and method codes are fixed values; auth code and OpenID are sent empty
        // because this screen logs in by password.
        goLoginBean.setLoginPlatform(1);
        goLoginBean.setLoginMethod(2);
        goLoginBean.setLoginName(et_num.getText().toString());
        goLoginBean.setPassWord(et_password.getText().toString());
        goLoginBean.setAuthCode("");
        goLoginBean.setOpenID("");

        final Gson gson = new Gson();
        String jsonParams = gson.toJson(goLoginBean);

        // The server receives two form fields: the app key and the whole login bean serialized as
        // one JSON string.
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        kjh.post(Constant.getServiceUrl().concat("/user/logined"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String input = t;
                    // A lone percent sign would make URLDecoder throw, so any "%" not followed by
                    // two hex digits becomes "%25" first; for example "50%" becomes "50%25" and
                    // decodes back to "50%", while valid escapes decode normally.
                    String output = URLDecoder.decode(
                            input.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
                            "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(output, BackRespondBean.class);
                    // A code of "0000" is the only value treated as success; any other code shows
                    // the server's message.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(output);
                            // The login fields are read from the "data" member of the raw reply,
                            // not from BackRespondBean.
                            BackLoginBean backLoginBean = gson.fromJson(jsonObject.getString("data"), BackLoginBean.class);
                            editor.putString("userId", backLoginBean.getUserId());
                            editor.putString("invitationCode", backLoginBean.getInvitationCode());
                            editor.putInt("isLogin", 1);
                            editor.putInt("isPayPassword", backLoginBean.getIsPayPassWord());
                            editor.putString("userPhone", backLoginBean.getUserPhone());
                            editor.putString("accessToken", backLoginBean.getAccessToken());
                            editor.putString("password", backLoginBean.getPassword());
                            editor.commit();

                            // 极光推送设置别名
                            SharedPreferences preferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
                            // The user id just committed is read back and parsed as the integer
                            // sequence, and the same id string is the alias; a non-numeric id
                            // throws here and ends in the outer catch.
                            JPushInterface.setAlias(LoginPasswordActivity.this, Integer.parseInt(preferences.getString("userId", "")), backLoginBean.getUserId());

                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.activity_login_password), "登录成功", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginPasswordActivity.this, R.color.snackbarcolor));
                            snackbar.show();

                            // Both broadcasts are limited to this app's package, so only its own
                            // receivers get them.
                            Intent intent = new Intent("com.sendmessage.cn");
                            intent.setPackage(getPackageName());
                            intent.putExtra("paycode", "100");
                            sendBroadcast(intent);

                            sendLoginBroadcast();

                            finish();
                            // Also closes the login entry screen if it is still open, so the user
                            // does not return to it after logging in.
                            if (LoginActivity.loginActivity != null) LoginActivity.loginActivity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The rethrown exception is caught by the outer catch, which enables
                            // the button again and shows the network message.
                            throw e;
                        }
                    } else {
                        bt_login.setClickable(true);
                        bt_login.setEnabled(true);

                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_login_password), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any decode, parse or missing-field error ends here, so a malformed reply is
                    // shown to the user as a network problem.
                    e.printStackTrace();
                    bt_login.setClickable(true);
                    bt_login.setEnabled(true);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_login_password), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginPasswordActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // On transport failure the dialog is dismissed and the button is enabled again so
                // the user can retry.
                bt_login.setClickable(true);
                bt_login.setEnabled(true);

                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_login_password), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(LoginPasswordActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Sends a package-local broadcast with the login-success action and no extras, after the
     * paycode broadcast in onSuccess.
     */
    private void sendLoginBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.sousou.login_success");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
