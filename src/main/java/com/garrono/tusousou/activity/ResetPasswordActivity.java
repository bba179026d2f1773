/*
 * Lets a signed-in user reset either the login password or, when the launching intent carries
 * passwordType 1, the six-digit payment password, using an SMS verification code. The phone number
 * is read from the "TUSOUSOU" preferences; tapping tv_getnum checks it and calls getCode, which
 * posts to /user/sendCode and on success starts TimerService, whose "counting" broadcasts
 * TimerReceiver turns into the countdown label. btn_yes runs the local checks in a fixed order
 * (phone, password format, match, non-empty code) before resetPassword posts to /user/setPassword
 * with the stored userId and accessToken. Both requests URL-decode a JSON reply into
 * BackRespondBean and branch on its code. The static flag TimerService.isRunning is shared by the
 * click handler, the service and onDestroy.
 */
package com.garrono.tusousou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackLoginBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCodeBean;
import com.garrono.tusousou.bean.GoResetPasswordBean;
import com.garrono.tusousou.service.TimerService;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Added to PublicWay.activityList in onCreate; the receiver it registers there is unregistered in
 * onDestroy.
 */
public class ResetPasswordActivity extends MyBaseActivity {

    private TextView et_num;
    private EditText et_password;
    private EditText et_Rpassword;
    private EditText et_putnum;
    private ImageView iv_eye;
    private ImageView iv_eye1;
    private TextView tv_getnum;
    private Button btn_yes;
    /**
     * Tap counter for iv_eye; only its parity matters, so an even value means the next tap reveals
     * the password and an odd value masks it again.
     */
    private int i = 0;
    /**
     * Same parity toggle as i, but for iv_eye1 and the repeat field, so the two fields can be
     * shown or hidden independently.
     */
    private int j = 0;
    /**
     * Editor for the "TUSOUSOU" preferences; resetPassword writes through it and commits right
     * after each put.
     */
    private SharedPreferences.Editor editor;
    /**
     * Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A number whose
     * second digit is 6 fails and gets the phone-format message.
     */
    private String telRegex = "[1][34578]\\d{9}";
    /**
     * Six to sixteen ASCII letters or digits, anchored at both ends. "abc123" passes, while
     * "abc12" (five chars) or anything with a symbol fails. A six-digit payment password also
     * passes.
     */
    private String pasRegex="^[a-zA-Z0-9]{6,16}$";
    /**
     * Holds the dialog of the most recent request; each request builds a new one, and its
     * callbacks dismiss whatever this field holds before handling the reply.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Created with the activity so onCreate can register it and onDestroy can unregister the same
     * instance.
     */
    private TimerReceiver timerReceiver = new TimerReceiver();
    /**
     * 1 selects the payment-password mode; any other value, including the default 0 when the extra
     * is absent, means login password.
     */
    private int passwordType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        PublicWay.activityList.add(this);
        // Read before initToolbar and initView because both branch on it for the title, hints and
        // input filters.
        passwordType = getIntent().getIntExtra("passwordType",0);
        initToolbar();
        initView();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // TimerReceiver acts only on the "counting" action; intents with any other action leave
        // the label unchanged.
        filter.addAction("counting");
        registerReceiver(timerReceiver, filter);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Shared by both callbacks in resetPassword, which store the new password or the
        // pay-password flag through it.
        editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
        et_num = (TextView) findViewById(R.id.et_num);
        // The number is taken from storage and shown read-only, so the telRegex checks validate
        // this stored value, and an empty string fails them.
        et_num.setText(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userPhone", ""));
        et_password = (EditText) findViewById(R.id.et_password);
        et_Rpassword = (EditText) findViewById(R.id.et_Rpassword);
        // In payment mode both fields get the same one-element filter array, capping input at six
        // characters, with digits as the only accepted keys.
        if(passwordType == 1){
            et_password.setHint("请输入密码(6位数字)");
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(6);
            et_password.setFilters(fArray);
            et_Rpassword.setFilters(fArray);
            et_password.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            et_Rpassword.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            // The number password input type keeps the fields digits-only and masked; the eye
            // buttons keep them digits-only too.
            et_password.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_Rpassword.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        et_putnum = (EditText) findViewById(R.id.et_putnum);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye1 = (ImageView) findViewById(R.id.iv_eye1);
        tv_getnum = (TextView) findViewById(R.id.tv_getnum);
        btn_yes = (Button) findViewById(R.id.btn_yes);
        MyClick myClick = new MyClick();
        iv_eye.setOnClickListener(myClick);
        iv_eye1.setOnClickListener(myClick);
        tv_getnum.setOnClickListener(myClick);
        btn_yes.setOnClickListener(myClick);
    }

    /**
     * 初始化顶部栏
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // The same passwordType value later picks the server's passwordType in resetPassword and
        // the input types in MyClick.
        if(passwordType == 1){
            toolbar_title.setText("重置支付密码");
        }else{
            toolbar_title.setText("重置登录密码");
        }
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        // Shows a loading dialog the user cannot dismiss by tapping outside; onSuccess and
        // onFailure both dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so the 8000 value applies to every KJHttp request in the
        // process, not just this config.
        HttpConfig.TIMEOUT=8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoCodeBean getCodeBean = new GoCodeBean();
        getCodeBean.setPhoneNum(et_num.getText().toString());
        // The phone number and user type are serialized by Gson into the "params" field and sent
        // next to the app key.
        getCodeBean.setUserType("1");
        final Gson gson = new Gson();
        String jsonStr = gson.toJson(getCodeBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonStr);
        kjh.post(Constant.getServiceUrl().concat("/user/sendCode"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Replaces each '%' not followed by two hex digits with "%25" so URLDecoder
                    // does not throw on it; for example "50%" becomes "50%25" and decodes back to
                    // "50%".
                    String decode = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(decode, "utf-8");
                    BackRespondBean backCodeBean = gson.fromJson(t, BackRespondBean.class);
                    // "0000" is the success code. A reply without a code makes getCode() return
                    // null, and the resulting exception is handled by the catch below, which shows
                    // the network message.
                    if (backCodeBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "验证码已发送，请注意查收", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Shows the starting label at once; after this TimerService broadcasts
                        // update it, and a broadcast with time 0 switches it to the resend text
                        // that unlocks tv_getnum.
                        tv_getnum.setText("60秒后重发");
                        Intent intent = new Intent(ResetPasswordActivity.this, TimerService.class);
                        startService(intent);
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "发送失败，请点击再次发送", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 重置密码
     */
    private void resetPassword(){
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT=8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoResetPasswordBean resetPasswordBean = new GoResetPasswordBean();
        resetPasswordBean.setAuthCode(et_putnum.getText().toString());
        resetPasswordBean.setNewPassword(et_password.getText().toString());
        // The userId goes into the JSON body and, in the params below, as its own form field
        // together with the accessToken; a missing key becomes an empty string.
        resetPasswordBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // Maps the screen's mode to the server's numbering: screen 1 (payment) sends 2, and any
        // other screen value sends 1 (login).
        if(passwordType == 1){
            resetPasswordBean.setPasswordType(2);
        }else{
            resetPasswordBean.setPasswordType(1);
        }
        final Gson gson = new Gson();
        String jsonStr = gson.toJson(resetPasswordBean);
        params.put("appkey",Constant.getAppKey());
        params.put("userId",getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("params", jsonStr);
        params.put("accessToken",getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjh.post(Constant.getServiceUrl().concat("/user/setPassword"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try{
                    // Same lone-percent escaping as in getCode, so a stray '%' in the reply does
                    // not make decoding throw.
                    String decode = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(decode, "utf-8");
                    final BackRespondBean backLoginBean = gson.fromJson(t,BackRespondBean.class);
                    if(backLoginBean.getCode().equals("0000")){
                        //修改密码成功，数据存本地
                        if(passwordType != 1){
                            JSONObject jsonObject = new JSONObject(t);
                            BackLoginBean backLoginBean1 = gson.fromJson(jsonObject.getString("data"),BackLoginBean.class);
                            editor.putString("password", backLoginBean1.getPassword());
                            editor.commit();
                        }
                        // A successful payment reset stores isPayPassword = 1 instead of a
                        // password.
                        if(passwordType == 1){
                            editor.putInt("isPayPassword",1);
                            editor.commit();
                        }
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "修改密码成功", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // finish runs right after the snackbar is shown, so the message is only
                        // briefly visible, if at all, before the screen closes.
                        finish();
                    }else if(backLoginBean.getCode().equals("1000")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The alias is removed before the preferences are cleared, because
                                // the clear on the next line erases the userId this call parses as
                                // an int.
                                JPushInterface.deleteAlias(ResetPasswordActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                                // Clears both preference files with commit, so the stored session
                                // is gone before LoginActivity starts.
                                getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                                getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
                                Intent retLogin = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                startActivity(retLogin);
                                ResetPasswordActivity.this.finish();
                                // These static references to other screens are finished as well,
                                // where those screens were opened, so Back cannot return to them.
                                if (MineActivity.mineActivity != null) MineActivity.mineActivity.finish();
                                if (InformationActivity.informationActivity != null) InformationActivity.informationActivity.finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }else{
                        // For any other code the server's own message text is shown and the screen
                        // stays open for another try.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), backLoginBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 监听顶部栏返回按钮
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it just closes the screen; every item still
        // reaches the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 按钮监听
     */
    public class MyClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_eye:
                    // Even count: show the login text as a visible password, or plain digits in
                    // payment mode. Odd count: restore the masked type that matches the mode.
                    if(i % 2 == 0){
                        iv_eye.setImageResource(R.mipmap.login5);
                        et_password.setInputType(passwordType == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    }else{
                        iv_eye.setImageResource(R.mipmap.login4);
                        et_password.setInputType(passwordType == 1 ? InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    i ++;
                    break;
                case R.id.iv_eye1:
                    // Mirrors the iv_eye branch for the repeat field, driven by its own counter j.
                    if(j % 2 == 0){
                        iv_eye1.setImageResource(R.mipmap.login5);
                        et_Rpassword.setInputType(passwordType == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }else{
                        iv_eye1.setImageResource(R.mipmap.login4);
                        et_Rpassword.setInputType(passwordType == 1 ? InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    j ++;
                    break;
                case R.id.tv_getnum:
                    if(et_num.getText().toString().matches(telRegex)){
                        // A new code is requested only when no countdown is running or the
                        // countdown has ended and the label shows the resend text; otherwise taps
                        // are ignored.
                        if(!TimerService.isRunning || tv_getnum.getText().toString().equals("点击再次发送")){
                            getCode();
                        }
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                case R.id.btn_yes:
                    if(et_num.getText().toString().matches(telRegex)){
                        // Both fields must match pasRegex before they are compared, so a mismatch
                        // message appears only for two well-formed passwords.
                        if(et_password.getText().toString().matches(pasRegex) && et_Rpassword.getText().toString().matches(pasRegex)){
                            if(et_password.getText().toString().equals(et_Rpassword.getText().toString())){
                                // Only emptiness is checked here; the code itself is checked by
                                // the server in resetPassword.
                                if(!et_putnum.getText().toString().equals("")){
                                    resetPassword();
                                }else{
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "请输入验证码", Snackbar.LENGTH_SHORT);
                                    View view = snackbar.getView();
                                    view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            }else{
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "两次密码输入不一致", Snackbar.LENGTH_SHORT);
                                View view = snackbar.getView();
                                view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "密码格式不正确", Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_reset_password), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ResetPasswordActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
            }
        }
    }

    /**
     * 生命周期销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; the field is set at construction, so this
        // branch runs whenever the activity is destroyed.
        if (timerReceiver != null) {
            unregisterReceiver(timerReceiver);
        }
        // Clearing the shared flag and stopping the service means that when this screen is opened
        // again, the tv_getnum check lets a new code request through.
        if (TimerService.isRunning) {
            TimerService.isRunning = false;
            stopService(new Intent(this, TimerService.class));
        }
    }

    /**
     * 计时器(接收计时器发来的广播)
     */
    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared before the extra is read, so intents with other actions are
            // ignored.
            if (intent.getAction().equals("counting")) {
                int countTime = intent.getIntExtra("time",0);
                // A missing "time" extra defaults to 0 and is treated like the end of the
                // countdown, unlocking the resend label; any other value, such as 42, shows
                // "42秒后重发".
                if (countTime == 0) {
                    tv_getnum.setText("点击再次发送");
                } else {
                    tv_getnum.setText(countTime + "秒后重发");
                }
            }
        }
    }
}
