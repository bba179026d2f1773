/*
 * Runs the security settings screen, where the user can change the login password, change the
 * payment password, or switch password-free balance payment on and off. Changing the payment
 * password and enabling password-free payment both go through payDialog. It collects the entered
 * password and passes it, with the flag field marking which flow started it (1 or 2), to
 * checkPayPassword. That method posts the user id and password to the server. On code "0000" it
 * either opens ResetPasswordActivity or stores isNoPassword=1 in the "TUSOUSOU" preferences, where
 * isPayPassword and isNoPassword also decide which dialog or screen appears.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCheckPayPasswordBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;

import java.net.URLDecoder;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 安全设置页面
 */
public class SecuritySettingActivity extends MyBaseActivity {
    private TextView tv_loginPassword, tv_payPassword;
    private Switch switch_noPassword; // 余额付款免密支付
    private GridPasswordView gpv;
    /**
     * Editor on the "TUSOUSOU" preferences, created in initView and shared by the switch listener
     * and the verification callback.
     */
    private SharedPreferences.Editor editor;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * The switch listener sets this to 2 and the payment-password click sets it to 1; payDialog's
     * buttons read it to choose what to verify and what to undo.
     */
    private int flag = 0;  // 标记 （1-修改支付密码  2-开启免密支付）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initView() {
        editor = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit();
        tv_loginPassword = (TextView) findViewById(R.id.tv_loginPassword);
        tv_payPassword = (TextView) findViewById(R.id.tv_payPassword);
        switch_noPassword = (Switch) findViewById(R.id.switch_noPassword);
        // The stored state is read before the listener is attached below, so this initial
        // setChecked does not open the confirmation dialog; a missing key defaults to 2 and shows
        // as off.
        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isNoPassword", 2) == 1) {  // 开启免密支付
            switch_noPassword.setChecked(true);
        } else {
            switch_noPassword.setChecked(false);
        }
        switch_noPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also runs for the programmatic setChecked(false) calls in the cancel and
                // failure paths, which land in the else branch and store isNoPassword=2.
                flag = 2;
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettingActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    builder.setTitle("温馨提示");
                    builder.setMessage("开启后，在用余额付款时将不再输入支付密码。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A missing isPayPassword key reads as 0, so the user is told to set a
                            // payment password first and the switch is turned back off.
                            if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {  // 已设置支付密码
                                payDialog();
                            } else {  // 未设置支付密码
                                switch_noPassword.setChecked(false);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_security_setting), "请先设置支付密码", Snackbar.LENGTH_SHORT);
                                View view = snackbar.getView();
                                view.setBackgroundColor(ContextCompat.getColor(SecuritySettingActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch_noPassword.setChecked(false);

                        }
                    });
                    // Not cancelable, so the dialog closes only through one of its two buttons,
                    // and each button settles the switch state.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // commit writes synchronously, so the off state is saved before the listener
                    // returns.
                    editor.putInt("isNoPassword", 2);
                    editor.commit();
                }

            }
        });
        MyClick myClick = new MyClick();
        tv_loginPassword.setOnClickListener(myClick);
        tv_payPassword.setOnClickListener(myClick);

    }

    /**
     * Builds a fresh dialog view on each call and points the gpv field at its password grid;
     * checkPayPassword reads gpv, so it must run after this method.
     */
    private void payDialog() {
        AlertDialog.Builder payBuilder = new AlertDialog.Builder(SecuritySettingActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        payBuilder.setTitle("请输入支付密码：");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_paypassword, null);
        payBuilder.setView(view);

        gpv = (GridPasswordView) view.findViewById(R.id.pswView);
        gpv.clearPassword();  // 清除已输入密码
        payBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Entries shorter than six characters are rejected here without a server call; in
                // the switch flow the switch stays checked on this path.
                if (gpv.getPassWord().length() < 6) {  // 格式错误
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_security_setting), "格式错误，请重新输入", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(SecuritySettingActivity.this, R.color.snackbarcolor));
                    snackbar.show();

                } else {  // 调用后台接口验证支付密码
                    // The current field value is passed and captured as a final parameter, so the
                    // callbacks use the flag in effect when the request was sent.
                    checkPayPassword(flag);

                }
            }
        });
        payBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the switch flow has a visible state to roll back; in the payment-password
                // flow cancelling simply closes the dialog.
                if (flag == 2) {
                    switch_noPassword.setChecked(false);
                }
            }
        });
        payBuilder.setCancelable(false);
        payBuilder.show();

    }

    /**
     * 加载Toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");//必须放在setSupportActionBar语句之前，否则给toolbar设置title无效
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("安全设置");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//出现返回按钮
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * 验证支付密码
     *
     * @param flag (1-修改支付密码  2-开启免密支付)
     */
    private void checkPayPassword(final int flag) {
        // A new loading dialog is created for each verification and dismissed at the start of both
        // callbacks.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");//提示语可以自由指定
        shapeLoadingDialog.setCanceledOnTouchOutside(false);//点击对话框外面是否可以使其消失
        shapeLoadingDialog.show();//显示
        String url = "/user/verifyPayPassword";

        // TIMEOUT is static, so the 8000 ms value is set for HttpConfig across the process, not
        // only for this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final Gson gson = new Gson();
        GoCheckPayPasswordBean information = new GoCheckPayPasswordBean();
        information.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        // Reads the grid from the most recent payDialog, whose length was already checked to be at
        // least six.
        information.setPayPassword(gpv.getPassWord().toString());
        String params_json = gson.toJson(information);
        // The server receives two form fields: appkey and params, the JSON form of the user id and
        // payment password.
        params.put("appkey", Constant.getAppKey());
        params.put("params", params_json);
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                shapeLoadingDialog.dismiss();
                try {
                    String jsonRecord;
                    // Any percent sign not followed by two hex digits is escaped to %25 so
                    // URLDecoder does not throw on it; for example "50%" becomes "50%25" and
                    // decodes back to "50%".
                    jsonRecord = URLDecoder.decode(response.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean res = gson.fromJson(jsonRecord, BackRespondBean.class);
                    // If the body parses to null or has no code, getCode or equals throws, and the
                    // catch below reports it as a network problem.
                    if (res.getCode().equals("0000")) {  // 验证成功
                        if (flag == 1) {  // 修改支付密码
                            Intent intent = new Intent(SecuritySettingActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType", 1);
                            startActivity(intent);
                        }

                        if (flag == 2) {  // 开启免密支付
                            // In this flow the user already turned the switch on, so this call
                            // changes nothing and does not re-enter the listener.
                            switch_noPassword.setChecked(true);
                            editor.putInt("isNoPassword", 1);
                            editor.commit();
                        }

                    } else {
                        // Shows the server's own message for a rejected password.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_security_setting), res.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(SecuritySettingActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                        // A failed check undoes the switch the user turned on; through the
                        // listener this also stores isNoPassword=2.
                        if (flag == 2) {
                            switch_noPassword.setChecked(false);
                        }
                    }
                } catch (Exception e) {
                    // Decoding and JSON errors are caught here too and shown with the same
                    // connection message.
                    e.printStackTrace();  // 数据解析异常
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_security_setting), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(SecuritySettingActivity.this, R.color.snackbarcolor));
                    snackbar.show();

                    if (flag == 2) {
                        switch_noPassword.setChecked(false);
                    }
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A transport-level failure dismisses the loader and, in the switch flow, turns
                // the switch back off, as the server-error path does.
                super.onFailure(errorNo, strMsg);  // 网络连接失败
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_security_setting), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(SecuritySettingActivity.this, R.color.snackbarcolor));
                snackbar.show();

                if (flag == 2) {
                    switch_noPassword.setChecked(false);
                }
            }
        });

    }

    /**
     * One listener for both text rows, dispatched by view id.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_loginPassword:  // 修改登录密码
                    // Login password change opens ResetPasswordActivity with no passwordType
                    // extra, unlike the payment-password paths that send 1.
                    Intent intent_loginPsw = new Intent(SecuritySettingActivity.this, ResetPasswordActivity.class);
                    startActivity(intent_loginPsw);
                    break;

                case R.id.tv_payPassword:  // 修改支付密码
                    // Set before payDialog so a successful check opens ResetPasswordActivity
                    // instead of enabling password-free payment.
                    flag = 1;
                    // 用户的支付密码状态 0-未设置  1-已设置
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                        // With a payment password already set, the current one must be verified
                        // before the reset screen opens; without one the reset screen opens
                        // directly.
                        payDialog();
                    } else {  // 未设置支付密码
                        Intent intent_resetPaypassword = new Intent(SecuritySettingActivity.this, ResetPasswordActivity.class);
                        intent_resetPaypassword.putExtra("passwordType", 1);  // 支付密码类型
                        startActivity(intent_resetPaypassword);
                    }
                    break;

            }
        }
    }

}
