/*
 * Runs a real-name identity check that starts when the user taps the confirm button. A tap first
 * makes sure the camera permission is held, either by asking for it or by sending the user to the
 * app settings. getRemainder then asks the service how many attempts the stored userId has left.
 * If any remain, realnameAuthenticationToken fetches a token and ticketId and hands the token to
 * RPSDK.start, and realnameAuthentication reports a pass or fail result back to the service. Each
 * of the three requests shows a loading dialog held in the shared shapeLoadingDialog field, which
 * both callbacks dismiss. Each request decodes its reply the same way and treats code "0000" as
 * success.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.security.rp.RPSDK;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRealnameAuthenticationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.GorealnameAuthenticationBean;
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

public class RealnameAuthenticationActivity extends MyBaseActivity {

    /**
     * Single-entry array passed to every permission request in this activity; it lists only the
     * camera permission, and it always goes with request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA};
    /**
     * Shared by all three requests: each one replaces it with a new dialog before posting, and its
     * callbacks dismiss whichever dialog the field holds at that moment.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication);
        PublicWay.activityList.add(this);
        initToolbar();
        Button button = (Button) findViewById(R.id.bt_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission checks only exist from API 23 (M); below that the
                // install-time grant is enough, so the flow starts straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(RealnameAuthenticationActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives in onRequestPermissionsResult with request code 1,
                        // which resumes the flow by calling getRemainder once the permission is
                        // held.
                        ActivityCompat.requestPermissions(RealnameAuthenticationActivity.this,
                                PERMISSIONS_STORAGE, 1);
                    } else {
                        getRemainder();
                    }
                } else {
                    getRemainder();
                }
            }
        });
    }

    /**
     * Posts the appkey plus the stored userId, as Gson JSON under "params", to
     * /user/selAufrequency. On code "0000" it reads data.remainder and moves on to the token
     * request unless the remainder is exactly "0"; any other code shows the server's msg.
     */
    private void getRemainder() {
        // The dialog cannot be closed by tapping outside it, so it stays up until one of the
        // callbacks below dismisses it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // HttpConfig.TIMEOUT is static, so this 8000 ms limit applies to every KJHttp instance in
        // the process, not just the one built here.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        // Falls back to an empty string when no userId has been stored, and the request is still
        // sent with that value.
        String userId = preferences.getString("userId", "");
        goUserIdBean.setUserId(userId);
        final Gson gson = new Gson();
        String goUserIdBeanjson = gson.toJson(goUserIdBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", goUserIdBeanjson);
        kjh.post(Constant.getServiceUrl().concat("/user/selAufrequency"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String r) {
                super.onSuccess(r);
                shapeLoadingDialog.dismiss();
                // A bare '%' in text such as "100%" becomes "100%25" and decodes back to "100%",
                // while a valid escape like "%2C" still decodes to ','. Without this step
                // URLDecoder throws IllegalArgumentException, and the catch below would show the
                // network-error message.
                try {
                    // escape stray '%' signs that are not followed by two hex digits before decoding
                    String jieguo = URLDecoder.decode(r.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(jieguo, BackRespondBean.class);
                    // Only "0000" counts as success here; a reply with no code field makes
                    // getCode() return null, and the resulting exception is handled by the outer
                    // catch.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(jieguo);
                            // The "data" value is taken as a string and parsed a second time by
                            // Gson into BackRealnameAuthenticationBean.
                            String data = jsonObject.getString("data");
                            BackRealnameAuthenticationBean backRealnameAuthenticationBean = gson.fromJson(data, BackRealnameAuthenticationBean.class);
                            String remainder = backRealnameAuthenticationBean.getRemainder();

                            // The remainder is compared as a string: "0" blocks further attempts,
                            // and any other value, such as "3", moves on to the token request.
                            if (remainder.equals("0")) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "此账号多次认证失败，不能再进行认证。", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                realnameAuthenticationToken();
                            }
                        } catch (JSONException e) {
                            // A reply without "data" ends here with only a stack trace; the dialog
                            // is already dismissed and the user sees no message.
                            e.printStackTrace();
                        }
                    } else {
                        String msg = backRespondBean.getMsg();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), msg, Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any other exception, such as a decoding error, a Gson parse error or a null
                    // code, is shown to the user as a connection problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Called for transport errors, including requests that exceed the 8000 ms timeout.
                // The dialog is dismissed first so that the Snackbar is visible.
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Posts only the appkey and reads data.token and data.ticketId from a "0000" reply. The token
     * starts RPSDK, and the ticketId is kept for the audit result callback.
     */
    private void realnameAuthenticationToken() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final Gson gson = new Gson();
        params.put("appkey", Constant.getAppKey());
        // The URL is built from a literal host rather than Constant.getServiceUrl(), unlike the
        // other two requests.
        kjh.post("http://www.service-host.example/app".concat("/AliYun/RPBasic"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String r) {
                super.onSuccess(r);
                shapeLoadingDialog.dismiss();
                try {
                    String jieguo = URLDecoder.decode(r.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(jieguo, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        JSONObject jsonObject = new JSONObject(jieguo);
                        String data = jsonObject.getString("data");
                        // "data" is read as a string and parsed again as its own JSONObject. A
                        // missing token or ticketId throws JSONException, which is shown as the
                        // network message.
                        JSONObject jsonObject1 = new JSONObject(data);
                        final String token = jsonObject1.getString("token");
                        // Declared final so the RPSDK listener, which runs after the SDK flow
                        // ends, can pass it to realnameAuthentication.
                        final String ticketId = jsonObject1.getString("ticketId");
                        // RPSDK takes over the verification UI and delivers its verdict to the
                        // listener below.
                        RPSDK.start(token, RealnameAuthenticationActivity.this,
                                new RPSDK.RPCompletedListener() {
                                    @Override
                                    public void onAuditResult(RPSDK.AUDIT audit) {
                                        // Only PASS and FAIL reach the server, as "1" and "2".
                                        // IN_AUDIT, NOT and EXCEPTION only show a toast and make
                                        // no further request.
                                        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                                            realnameAuthentication("1", ticketId);
                                        } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                                            realnameAuthentication("2", ticketId);
                                        } else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {
                                            Toast.makeText(RealnameAuthenticationActivity.this, "认证中", Toast.LENGTH_SHORT).show();
                                        } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                                            Toast.makeText(RealnameAuthenticationActivity.this, "取消认证", Toast.LENGTH_SHORT).show();
                                        } else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {
                                            Toast.makeText(RealnameAuthenticationActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        String msg = backRespondBean.getMsg();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), msg, Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Sends the userId, the result code ("1" or "2") and the ticketId to
     * /user/realNameAuthentication. "0000" opens the result screen and closes this one, "1003"
     * shows the remaining attempts in a dialog, and any other code shows the server's msg.
     */
    private void realnameAuthentication(String authenticationResult, String ticketId) {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GorealnameAuthenticationBean gorealnameAuthenticationBean = new GorealnameAuthenticationBean();
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = preferences.getString("userId", "");
        gorealnameAuthenticationBean.setUserId(userId);
        gorealnameAuthenticationBean.setAuthenticationResults(authenticationResult);
        gorealnameAuthenticationBean.setTicketId(ticketId);
        final Gson gson = new Gson();
        String gorealnameAuthenticationBeanjson = gson.toJson(gorealnameAuthenticationBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", gorealnameAuthenticationBeanjson);
        kjh.post(Constant.getServiceUrl().concat("/user/realNameAuthentication"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String r) {
                super.onSuccess(r);
                shapeLoadingDialog.dismiss();
                try {
                    String jieguo = URLDecoder.decode(r.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(jieguo, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        Intent intent = new Intent(RealnameAuthenticationActivity.this, RealnameAuthenticationResultActivity.class);
                        // The result screen receives flag 2 as an int extra.
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                        // Finishing here removes this screen from the back stack, so Back from the
                        // result screen does not return to it.
                        finish();
                    } else if (backRespondBean.getCode().equals("1003")) {
                        try {
                            JSONObject jsonObject = new JSONObject(jieguo);
                            String data = jsonObject.getString("data");
                            // On "1003" the reply carries the remaining attempt count in data,
                            // parsed the same way as in getRemainder.
                            BackRealnameAuthenticationBean backRealnameAuthenticationBean = gson.fromJson(data, BackRealnameAuthenticationBean.class);
                            String remainder = backRealnameAuthenticationBean.getRemainder();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(RealnameAuthenticationActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                            dialog.setTitle("温馨提示");
                            // The server's msg is followed by a second line; for example, a
                            // remainder of "2" produces a line saying 2 attempts remain.
                            dialog.setMessage(backRespondBean.getMsg() + "\n此账号剩余认证次数仅剩" + remainder + "次，请慎用。");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            // With cancel disabled, the only way out is the button, which
                            // dismisses the dialog and closes the activity.
                            dialog.setCancelable(false);
                            dialog.show();
                        } catch (JSONException e) {
                            // A "1003" reply without data ends here with only a stack trace, so no
                            // dialog appears.
                            e.printStackTrace();
                        }
                    } else {
                        String msg = backRespondBean.getMsg();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), msg, Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Clears the Toolbar's own title so that only the custom toolbar_title text shows. It also
     * enables the up arrow, which onOptionsItemSelected handles.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("实名认证");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled. The case has no break, so after finish() control
        // falls through to the superclass call, which produces the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the current camera permission again instead of reading grantResults. If the
     * permission is granted, the flow continues with getRemainder. If it is denied, the method
     * either asks again or directs the user to settings, depending on the rationale check.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // After a denial, a false rationale means the system will not show the prompt
                // again, so the app settings screen is the only place left to grant it.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(RealnameAuthenticationActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    // The dialog cannot be cancelled, so the user must press the button that opens
                    // settings.
                    dialog1.setCancelable(false);
                    dialog1.setTitle("提示");
                    dialog1.setMessage("请在权限管理中开启相机权限。");
                    dialog1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" URI with this app's package name opens its own details
                            // page in system settings.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                    dialog1.show();
                } else {
                    // When a rationale may still be shown, the prompt is requested again at once,
                    // so it repeats until the user grants the permission or stops the system from
                    // asking.
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
                }
            } else {
                getRemainder();
            }
        }
    }
}
