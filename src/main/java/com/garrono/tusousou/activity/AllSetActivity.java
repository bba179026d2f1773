/*
 * Runs a settings screen for push notifications, feedback, cache clearing, authentication and
 * about screens, logout, and app updates. All three server calls follow one pattern: a bean is
 * serialized with Gson into a "params" form field next to the app key, the reply is
 * percent-decoded, and code "0000" marks success. An update goes through upDate, then
 * upDateDialog, then either the system DownloadManager with DownloadCompleteReceiver or the
 * ProcessThread fallback with its Handler. Both routes end in update, which checks the archive's
 * signature before starting the installer. upDateUrl and fileName are shared state, so upDate must
 * run before any download.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackIsAuthenticationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackWebViewBean;
import com.garrono.tusousou.bean.GoSuggestingBean;
import com.garrono.tusousou.bean.GoUpDateBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.CacheUtil;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.ProviderUtil;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class AllSetActivity extends MyBaseActivity {
    /**
     * Editor on the "TUSOUSOU" preferences; the push switch stores 1 (on) or 2 (off) under
     * "switch_push" through it.
     */
    private SharedPreferences.Editor editor;
    private Switch switch_push;
    /**
     * Main-thread handler built in anotherDownload; ProcessThread posts its status codes to it.
     */
    private Handler handler;
    private ProgressDialog processDialog;
    private ProcessThread myThread;
    /**
     * Download address, filled from the version reply in upDate and given the host prefix there;
     * both download paths read it.
     */
    private String upDateUrl = "";
    private TextView tv_push, tv_idea, tv_update, tv_number, tv_about, tv_applyshop, tv_applycourier, tv_idpass;
    private LinearLayout ll_clear, ll_applyshop, ll_applycourier;
    private Button bt_exit;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * File name of the downloaded package; getVersionCode sets it to the installed versionName,
     * and the download paths and update all build the same external-storage path from it.
     */
    private String fileName = "";
    /**
     * The completion receiver registered now, or null; it is replaced on each update tap and
     * unregistered in onDestroy.
     */
    private DownloadCompleteReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_set);
        // Adds this activity to PublicWay's shared activity list.
        PublicWay.activityList.add(this);
        SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        initToolbar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the shop and courier status rows refresh
        // when the user returns from an authentication screen.
        isAuthentication();
    }

    /**
     * Binds the views, shows the cache size, restores the push switch and gives every tappable row
     * the shared click handler.
     */
    private void initView() {
        ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
        ll_applyshop = (LinearLayout) findViewById(R.id.ll_applyshop);
        ll_applycourier = (LinearLayout) findViewById(R.id.ll_applycourier);

        tv_push = (TextView) findViewById(R.id.tv_push);
        tv_idea = (TextView) findViewById(R.id.tv_idea);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_number = (TextView) findViewById(R.id.tv_number);
        // Reading the cache size sits in a try so a failure leaves the label at its layout text
        // instead of stopping onCreate.
        try {
            tv_number.setText(CacheUtil.getTotalCacheSize(AllSetActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_applyshop = (TextView) findViewById(R.id.tv_applyshop);
        tv_applycourier = (TextView) findViewById(R.id.tv_applycourier);
        bt_exit = (Button) findViewById(R.id.btn_exit);
        switch_push = (Switch) findViewById(R.id.switch_push);
        SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        // A stored 2 means push is off; the default 1 or any other value shows the switch on.
        int n = sharedPreferences.getInt("switch_push", 1);
        if (n == 2) {
            switch_push.setChecked(false);
        } else {
            switch_push.setChecked(true);
        }
        // The listener is attached only after the initial setChecked, so restoring the saved state
        // does not run the alias calls.
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning push on registers the stored user id both as the integer sequence
                    // and as the alias string, then stores 1.
                    JPushInterface.setAlias(AllSetActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU",
                            Context.MODE_PRIVATE).getString("userId", "")), getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE)
                            .getString("userId", ""));
                    editor.putInt("switch_push", 1);
                    editor.commit();
                } else {
                    // Turning push off asks for confirmation first; the dialog is not cancelable,
                    // so it can only close through one of its two buttons.
                    new AlertDialog.Builder(AllSetActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                            .setTitle("温馨提示").setMessage("关闭后，将不再收到订单等推送通知。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // On confirm the alias is removed and 2 is stored, so initView shows
                            // the switch off next time.
                            JPushInterface.deleteAlias(AllSetActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU",
                                    Context.MODE_PRIVATE).getString("userId", "")));
                            editor.putInt("switch_push", 2);
                            editor.commit();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling turns the switch back on, which fires this listener again
                            // with true, so the alias is set and 1 stored once more.
                            switch_push.setChecked(true);
                        }
                    }).setCancelable(false).show();

                }
            }
        });
        tv_idpass = (TextView) findViewById(R.id.tv_idpass);
        // One MyClick instance serves every row and dispatches on the view id.
        MyClick myClick = new MyClick();
        tv_push.setOnClickListener(myClick);
        tv_idea.setOnClickListener(myClick);
        tv_update.setOnClickListener(myClick);
        ll_clear.setOnClickListener(myClick);
        tv_about.setOnClickListener(myClick);
        ll_applyshop.setOnClickListener(myClick);
        ll_applycourier.setOnClickListener(myClick);
        bt_exit.setOnClickListener(myClick);
        tv_idpass.setOnClickListener(myClick);
    }

    /**
     * Sends taps on the settings rows to their dialog, action or screen, chosen by view id.
     */
    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_idea:
                    suggestionDialog();
                    break;
                case R.id.tv_update:
                    // The earlier receiver is unregistered before a new one is registered, so
                    // repeated taps leave at most one completion receiver attached.
                    if (receiver != null) {
                        unregisterReceiver(receiver);
                    }
                    receiver = new DownloadCompleteReceiver();
                    registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    upDate();
                    break;
                case R.id.ll_clear:
                    // After clearing, the label is set to a fixed zero value rather than measured
                    // again.
                    CacheUtil.clearAllCache(AllSetActivity.this);
                    tv_number.setText("0k");
                    break;
                case R.id.tv_about:
                    startActivity(new Intent(AllSetActivity.this, AboutUsActivity.class));
                    break;
                case R.id.ll_applyshop:
                    startActivity(new Intent(AllSetActivity.this, CompanyAuthenticationActivity.class));
                    break;
                case R.id.ll_applycourier:
                    // The courier screen opens only when "isOpen" is 1; a missing key (default 2)
                    // or any other value shows a snackbar instead.
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isOpen", 2) == 1) {
                        startActivity(new Intent(AllSetActivity.this, DistributorActivity.class));
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "尚未开通，暂不能申请成为配送员", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                case R.id.btn_exit:
                    exitDialog();
                    break;
                case R.id.tv_idpass:
                    Intent intentId = new Intent();
                    intentId.setClass(AllSetActivity.this, AgreeActivity.class);
                    startActivity(intentId);
                    break;
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with one text field; an empty entry shows a snackbar, while
     * any other text, even only spaces, goes to suggestionHttp.
     */
    private void suggestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AllSetActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("意见反馈");
        View view = LayoutInflater.from(AllSetActivity.this).inflate(R.layout.dialog_edittext, null);
        builder.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.edittext);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (editText.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "请填写您的意见或建议", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    suggestionHttp(editText.getText().toString());
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Posts the feedback with the stored user id to "/user/feedback" while a loading dialog covers
     * the screen; both callbacks dismiss it before reporting by snackbar.
     */
    private void suggestionHttp(String content) {
        shapeLoadingDialog = new ShapeLoadingDialog(AllSetActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so the 8000 ms value applies to every KJHttp request made
        // after this line, not only to this one.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoSuggestingBean goSuggestingBean = new GoSuggestingBean();
        goSuggestingBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goSuggestingBean.setContent(content);
        final Gson gson = new Gson();
        String json = gson.toJson(goSuggestingBean).toString();
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        kjh.post(Constant.getServiceUrl().concat("/user/feedback"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Each '%' not followed by two hex digits is escaped as "%25" so URLDecoder
                    // does not throw on it. For example "50%off" becomes "50%25off" and decodes
                    // back to "50%off", while "%41" decodes to "A"; the decoder also turns '+'
                    // into a space.
                    String date = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String url = URLDecoder.decode(date, "utf-8");
                    BackRespondBean respondBean = gson.fromJson(url, BackRespondBean.class);
                    // Code "0000" is success, and any other code shows the server's own message. A
                    // reply that fails to decode or parse lands in the catch and shows a
                    // connection hint.
                    if (respondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "感谢您的宝贵意见。", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Sends the installed versionCode to "/versionMonitor". An empty url in the reply means no
     * newer version; otherwise the update dialog is offered once storage permission is held.
     */
    private void upDate() {
        shapeLoadingDialog = new ShapeLoadingDialog(AllSetActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUpDateBean upDateBean = new GoUpDateBean();
        upDateBean.setPlatformType(1);
        upDateBean.setClientType(1);
        // getVersionCode also sets fileName, which the download and install steps later rely on.
        upDateBean.setVersionId(getVersionCode(AllSetActivity.this));
        final Gson gson = new Gson();
        String json = gson.toJson(upDateBean).toString();
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        kjh.post(Constant.getServiceUrl().concat("/versionMonitor"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String date = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String url = URLDecoder.decode(date, "utf-8");
                    BackRespondBean respondBean = gson.fromJson(url, BackRespondBean.class);
                    if (respondBean.getCode().equals("0000")) {
                        try {
                            JSONObject object = new JSONObject(url);
                            // The "data" member is taken out as a string and parsed a second time
                            // into BackWebViewBean.
                            BackWebViewBean backWebViewBean = gson.fromJson(object.getString("data"), BackWebViewBean.class);
                            upDateUrl = backWebViewBean.getUrl();
                            if (upDateUrl.equals("")) {
                                promptDialog();
                            } else {
                                // From Android 6 storage is a runtime permission. When it is
                                // missing, both storage permissions are requested with request
                                // code 1 and no dialog is shown in this branch.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int permission = ActivityCompat.checkSelfPermission(AllSetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (permission != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(AllSetActivity.this, PERMISSIONS_STORAGE, 1);
                                    } else {
                                        upDateDialog();
                                        // The host prefix is added right after the dialog is
                                        // shown. Its button click runs later on the same main
                                        // thread, so a download always sees the full address.
                                        upDateUrl = "http://www.apphost.example" + backWebViewBean.getUrl();
                                    }
                                } else {
                                    upDateDialog();
                                    upDateUrl = "http://www.apphost.example" + backWebViewBean.getUrl();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Offers the update. The system DownloadManager is tried first, and any exception from it
     * switches to the in-app download thread.
     */
    private void upDateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AllSetActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("发现新版本，是否更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    downLoadManagerTest();
                } catch (Exception e) {
                    e.printStackTrace();
                    anotherDownload();
                }
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void promptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AllSetActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("当前已是最新版本！");
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns the installed versionCode as a string, or "1.0" if the lookup throws, and stores
     * versionName in fileName. For example, versionCode 12 and versionName "2.1" return "12" and
     * set fileName to "2.1".
     */
    private String getVersionCode(Context context) {
        String versionNumber = "1.0";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            fileName = info.versionName;
            versionNumber = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

    /**
     * Queues the download into the public "tusousou" folder under fileName, the same path update
     * later reads; the system reports completion through the ACTION_DOWNLOAD_COMPLETE broadcast.
     */
    public void downLoadManagerTest() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upDateUrl));
        request.setDestinationInExternalPublicDir("tusousou", fileName);
        request.setTitle("购齐逛起");
        request.setDescription("购齐逛起更新中...");
        request.setMimeType("application/vnd.android.package-archive");
        downloadManager.enqueue(request);
    }

    /**
     * Starts the install step when the system reports that a download has finished.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the download-complete action leads to installing.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                update();
            }
        }
    }

    /**
     * Read and write storage permissions, requested together by upDate.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Accepts the archive only when it parses, carries this app's package name and signatures, and
     * its signature array equals the installed one element by element in order. A missing or
     * unreadable file makes getPackageArchiveInfo return null and so gives false; an installed
     * package with no signatures also gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Installs the downloaded file from external storage only after the signature check; a
     * mismatch shows a toast and returns.
     */
    private void update() {
        File apk = new File(Environment.getExternalStorageDirectory() + "/tusousou/" + fileName);
        if (!isSignedLikeThisApp(apk)) {
            Toast.makeText(AllSetActivity.this, "更新失败，请到官网下载最新版本！", Toast.LENGTH_SHORT).show();
            return;
        }
        // From Android 7 a plain file URI cannot be handed to another app, so a FileProvider
        // content URI with a read grant is used; older versions take the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = apk;
            Uri apkUri = FileProvider.getUriForFile(AllSetActivity.this, ProviderUtil.getFileProviderName(this), file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set on the install intent.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the completion receiver if an update tap registered one.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Fallback download. It builds a Handler on the calling main thread and a horizontal 0–100
     * progress dialog whose buttons are handled by the new ProcessThread, then starts that thread.
     */
    @SuppressLint("HandlerLeak")
    public void anotherDownload() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Every status message first closes the progress dialog.
                if (processDialog != null) {
                    processDialog.dismiss();
                }
                // The codes are 0 for finished (install), 1 for a stop request, 100 for a non-200
                // response or bad address, 101 for a file that could not be opened, 102 for a read
                // or write error, and 103 for cancelled.
                switch (Integer.parseInt(msg.obj.toString())) {
                    case 0:
                        update();
                        break;
                    case 1:
                        // The worker checks the volatile flag after each read from the stream, so
                        // it stops at its next chunk.
                        ProcessThread t = myThread;
                        t.isStopThread = true;
                        break;
                    case 100:
                        Toast.makeText(AllSetActivity.this, "更新失败，请到官网下载最新版本！", Toast.LENGTH_SHORT).show();
                        break;
                    case 101:
                        Toast.makeText(AllSetActivity.this, "无法下载最新版本到本地！", Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(AllSetActivity.this, "文件读取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 103:
                        Toast.makeText(AllSetActivity.this, "取消更新！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        myThread = new ProcessThread();

        processDialog = new ProgressDialog(AllSetActivity.this);
        processDialog.setTitle("更新升级");
        processDialog.setMessage("正在下载最新版本，请稍后...");
        processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        processDialog.setIndeterminate(false);
        processDialog.setCancelable(true);
        processDialog.setMax(100);
        processDialog.setProgress(0);
        // setButton sets the positive button, whose click asks the thread to stop. setButton2 sets
        // the negative button, which only hides the dialog while the download keeps running.
        processDialog.setButton("取消", myThread);
        processDialog.setButton2("后台", myThread);
        processDialog.show();
        myThread.start();
    }

    /**
     * Downloads upDateUrl on a worker thread, advances the progress bar, and reports each outcome
     * to handler as a string code; it also handles the progress dialog's buttons.
     */
    public class ProcessThread extends Thread implements DialogInterface.OnClickListener {
        /**
         * Volatile, so a stop request written on the main thread is seen by the worker's loop.
         */
        public volatile boolean isStopThread = false;

        public String err = "强行停止线程";

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            int currentProcess = 0;
            try {
                URL url = new URL(upDateUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                int length = urlConnection.getContentLength();
                int ch = 0;
                int responseCode = urlConnection.getResponseCode();
                // Only a 200 response writes the file; any other code falls through to report 100.
                if (200 == responseCode) {
                    is = urlConnection.getInputStream();
                    File file = new File(Environment.getExternalStorageDirectory() + "/tusousou/");
                    if (!file.exists()) {
                        // mkdir creates only the last folder level, directly under the external
                        // storage root.
                        file.mkdir();
                    }
                    File f = new File(Environment.getExternalStorageDirectory() + "/tusousou/" + fileName);
                    fos = new FileOutputStream(f);
                    // A reported length of 0 becomes 1. An unknown length of -1 stays, and -1/100
                    // is 0, so preSize becomes 1.
                    length = length == 0 ? 1 : length;
                    // at least one byte per percent, so unknown or small lengths do not divide by zero
                    int preSize = Math.max(length / 100, 1);
                    byte[] bytes = new byte[1024];
                    int length2 = 0;
                    while ((length2 = is.read(bytes)) != -1) {
                        // a cancelled download aborts through the NumberFormatException handler
                        if (this.isStopThread)
                            Integer.parseInt(err);
                        fos.write(bytes, 0, length2);
                        ch += length2;
                        // Percent done is bytes read divided by preSize. A 250000-byte file gives
                        // preSize 2500; after 5120 bytes cuurSize is 2, so aa is 2 and the bar
                        // moves by 2.
                        int cuurSize = ch / preSize;
                        int aa = 0;
                        if (cuurSize > currentProcess)
                            aa = cuurSize - currentProcess;
                        currentProcess += aa;
                        // The bar moves only when aa is positive and the running total is at most
                        // 100; each move pauses the thread for 100 ms.
                        if (currentProcess <= 100 && currentProcess - aa != currentProcess) {
                            processDialog.incrementProgressBy(aa);
                            sleep(100);
                        }
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    // Code "0" asks the handler to install; the handler reads obj with
                    // Integer.parseInt, so every code is sent as a numeric string.
                    handler.sendMessage(handler.obtainMessage(1, 1, 1, "0"));
                    return;
                }
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "100"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "100"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "101"));
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "102"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "103"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block covers the error paths; on success both streams were already
                // closed above.
                try {
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        /**
         * BUTTON_NEGATIVE only closes the dialog; BUTTON_POSITIVE sends code 1 so the handler sets
         * the stop flag.
         */
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (processDialog != null)
                        processDialog.dismiss();
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    handler.sendMessage(handler.obtainMessage(1, 1, 1, "1"));
                    break;
            }
        }
    }

    /**
     * Asks "/user/approve" for the user's real-name, company and courier statuses. It saves them
     * as "shimingRZ", "qiyeRZ" and "peisongRZ" and relabels the shop and courier rows.
     */
    private void isAuthentication() {
        shapeLoadingDialog = new ShapeLoadingDialog(AllSetActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean).toString();
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        kjh.post(Constant.getServiceUrl().concat("/user/approve"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("认证是否通过接口----返回值：" + t);
                    String date = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String url = URLDecoder.decode(date, "utf-8");
                    BackRespondBean respondBean = gson.fromJson(url, BackRespondBean.class);
                    if (respondBean.getCode().equals("0000")) {
                        try {
                            JSONObject object = new JSONObject(url);
                            BackIsAuthenticationBean backIsAuthenticationBean = gson.fromJson(object.getString("data"), BackIsAuthenticationBean.class);
                            SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
                            editor.putInt("shimingRZ", backIsAuthenticationBean.getIsRealAuthentication());
                            editor.putInt("qiyeRZ", backIsAuthenticationBean.getIsFirmAdit());
                            editor.putInt("peisongRZ", backIsAuthenticationBean.getDistributor());
                            editor.commit();
                            // Status 2 and 4 make the row untappable; 3 and any other value keep
                            // it tappable, so the user can apply again.
                            if (backIsAuthenticationBean.getIsFirmAdit() == 2) {
                                tv_applyshop.setText("认证中");
                                ll_applyshop.setClickable(false);
                            } else if (backIsAuthenticationBean.getIsFirmAdit() == 3) {
                                tv_applyshop.setText("未通过");
                                ll_applyshop.setClickable(true);
                            } else if (backIsAuthenticationBean.getIsFirmAdit() == 4) {
                                tv_applyshop.setText("已通过");
                                ll_applyshop.setClickable(false);
                            } else {
                                tv_applyshop.setText("未认证");
                                ll_applyshop.setClickable(true);
                            }

                            // The courier row uses the same status mapping as the shop row.
                            if (backIsAuthenticationBean.getDistributor() == 2) {
                                tv_applycourier.setText("认证中");
                                ll_applycourier.setClickable(false);
                            } else if (backIsAuthenticationBean.getDistributor() == 3) {
                                tv_applycourier.setText("未通过");
                                ll_applycourier.setClickable(true);
                            } else if (backIsAuthenticationBean.getDistributor() == 4) {
                                tv_applycourier.setText("已通过");
                                ll_applycourier.setClickable(false);
                            } else {
                                tv_applycourier.setText("未认证");
                                ll_applycourier.setClickable(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_all_set), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllSetActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Logs out after confirmation: removes the push alias, clears the "TUSOUSOU" and
     * "CITY_NAME_SELECT" preferences, and finishes this screen and the one held in
     * AllMineActivity.mineActivity.
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AllSetActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The alias must be removed before the preferences are cleared, because the user
                // id is read from them.
                JPushInterface.deleteAlias(AllSetActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU",
                        Context.MODE_PRIVATE).getString("userId", "")));
                SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear().commit();
                SharedPreferences sharedPreferences1 = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                editor1.clear().commit();
                finish();
                AllMineActivity.mineActivity.finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * The toolbar's own title is blanked because a separate TextView shows the heading; the up
     * arrow is enabled and handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("设置");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
