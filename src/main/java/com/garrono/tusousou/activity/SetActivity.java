/*
 * Runs the settings screen: push toggle, cache clearing, feedback, the verification labels
 * refreshed on every onStart, logout, and app updates. Each server call shows shapeLoadingDialog,
 * posts an appkey and a Gson-built params JSON through KJHttp, then repairs stray percent signs,
 * URL-decodes and parses the reply, with code "0000" meaning success. upDate stores the installed
 * versionName in fileName and the download URL in upDateUrl; upDateDialog then tries
 * DownloadManager and falls back to ProcessThread. Both downloads end in update, which installs
 * tusousou/fileName only when its package name and signatures match the installed app.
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
import android.content.pm.Signature;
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

/**
 * Views are bound once in initView, while onStart re-queries verification so the shop and courier
 * labels stay current each time the screen becomes visible again.
 */
public class SetActivity extends MyBaseActivity {

    //申请权限
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * tv_number shows the cache size text from CacheUtil; tv_idpass opens AgreeActivity.
     */
    private TextView tv_number,tv_idpass;
    /**
     * Shared editor on the TUSOUSOU preferences, created in onCreate before initView because the
     * push switch listener writes through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Checked state mirrors the switch_push preference: 2 means off, and any other value,
     * including the default 1, means on.
     */
    private Switch switch_push;
    /**
     * The clickability of ll_applyshop and ll_applycourier is set by isAuthentication from each
     * verification status.
     */
    private LinearLayout ll_clear,ll_applyshop,ll_applycourier;
    private TextView tv_push,tv_idea,tv_update,tv_about,tv_applyshop,tv_applycourier;
    private Button bt_exit;
    //网络请求缓冲器
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Listener for DownloadManager completion; it is registered afresh on each update tap after
     * the previous one is unregistered, and unregistered in onDestroy, so at most one instance is
     * registered at a time.
     */
    private DownloadCompleteReceiver receiver;

    //下载APK文件的链接
    private String upDateUrl = "";

    /**
     * Set by getVersionCode to the installed versionName and used as the APK file name under the
     * tusousou directory by both download paths and by update, so upDate must run before any
     * download starts.
     */
    private String fileName = "";

    /**
     * The layout must be set before initToolbar and initView look up views, and the editor must
     * exist before initView attaches the switch listener that writes through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        PublicWay.activityList.add(this);//添加到list集合中对Activity进行管理
        editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
        initToolbar();
        initView();
    }

    /**
     * Runs the verification query on every start rather than only on create, so returning from
     * CompanyAuthenticationActivity or DistributorActivity shows the latest status.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isAuthentication();
    }

    private void initView(){
        ll_clear = findViewById(R.id.ll_clear);
        ll_applyshop = findViewById(R.id.ll_applyshop);
        ll_applycourier = findViewById(R.id.ll_applycourier);
        tv_push = findViewById(R.id.tv_push);
        tv_idea = findViewById(R.id.tv_idea);
        tv_update = findViewById(R.id.tv_update);
        tv_number = findViewById(R.id.tv_number);
        // Reading the cache size can throw; on failure the label keeps its layout text and the
        // screen still opens.
        try {
            tv_number.setText(CacheUtil.getTotalCacheSize(this));
        }catch (Exception e) {
            e.printStackTrace();
        }
        tv_about = findViewById(R.id.tv_about);
        tv_applyshop = findViewById(R.id.tv_applyshop);
        tv_applycourier = findViewById(R.id.tv_applycourier);
        bt_exit = findViewById(R.id.btn_exit);
        switch_push = findViewById(R.id.switch_push);
        // The saved state is applied before the listener is attached, so restoring it triggers
        // neither alias calls nor the confirmation dialog.
        int isOpen = this.getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("switch_push", 1);
        if (isOpen==2){
            switch_push.setChecked(false);
        }else {
            switch_push.setChecked(true);
        }
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning push on re-registers the alias at once, with no confirmation; the stored
                // userId is passed both parsed to an int and as the string itself.
                if (isChecked){
                    JPushInterface.setAlias(SetActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")),getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
                    editor.putInt("switch_push", 1);
                    editor.commit();
                }else {
                    //弹出警告框，是否关闭推送服务-------温情提示
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    builder.setTitle("温馨提示");
                    builder.setMessage("关闭后，将不再收到订单等推送通知。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The alias is removed and switch_push set to 2 only after the user
                            // confirms, so the stored state changes only on acceptance.
                            JPushInterface.deleteAlias(SetActivity.this,Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                            editor.putInt("switch_push",2);
                            editor.commit();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Re-checking the switch fires this listener again with isChecked
                            // true, which sets the alias again and writes switch_push 1, keeping
                            // switch and preference in step.
                            switch_push.setChecked(true);
                        }
                    });
                    // Not cancelable, so the dialog closes only through a button; otherwise it
                    // could close with the switch off while the preference still says on.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
        tv_idpass = findViewById(R.id.tv_idpass);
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
     * Collects feedback text; an empty entry only shows a Snackbar and sends nothing, while any
     * other text is passed to suggestionHttp.
     */
    private void suggestionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("意见反馈");
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_edittext,null);
        builder.setView(view1);
        final EditText editText = view1.findViewById(R.id.edittext);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (editText.getText().toString().equals("")){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"请填写您的意见或建议",Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else {
                    suggestionHttp(editText.getText().toString());
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts the feedback together with the stored userId under the params key; the reply only
     * decides which Snackbar the user sees.
     */
    private void suggestionHttp(final String content){
        // Each request builds a new loading dialog into the shared field, and both callbacks
        // dismiss whatever that field holds when they run.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so the 8000 value set here is shared by every HttpConfig in
        // the process, not just this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoSuggestingBean suggestingBean = new GoSuggestingBean();
        suggestingBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        suggestingBean.setContent(content);
        final Gson gson = new Gson();
        String json = gson.toJson(suggestingBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params",json);
        kjHttp.post(Constant.getServiceUrl().concat("/user/feedback"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                shapeLoadingDialog.dismiss();
                try {
                    // Any percent sign not followed by two hex digits is turned into %25 so
                    // URLDecoder.decode does not throw on it; for example "100%" becomes "100%25"
                    // and decodes back to "100%", while a valid escape such as "%E4" is left for
                    // decoding.
                    String str1 = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String str2 = URLDecoder.decode(str1, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(str2, BackRespondBean.class);
                    // Code "0000" marks success; any other code shows the server's own msg text.
                    if (backRespondBean.getCode().equals("0000")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"感谢您的宝贵意见。",Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),backRespondBean.getMsg(),Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reaching here means the reply could not be decoded or parsed, or had no
                    // code, and the user is told to check the connection.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"请检查您的网络连接！",Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"网络连接失败，请稍后再试",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //检查软件更新
    private void upDate(){
        // Starts the version check; platformType and clientType are both sent as 1 along with the
        // installed versionCode from getVersionCode, which also fills fileName.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUpDateBean upDateBean = new GoUpDateBean();
        upDateBean.setPlatformType(1);
        upDateBean.setClientType(1);
        //方法获取app的版本信息
        upDateBean.setVersionId(getVersionCode(this));
        final Gson gson = new Gson();
        String json = gson.toJson(upDateBean);
        params.put("appkey",Constant.getAppKey());
        params.put("params",json);
        kjHttp.post(Constant.getServiceUrl().concat("/versionMonitor"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                shapeLoadingDialog.dismiss();
                try {
                    String str1 = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String str2 = URLDecoder.decode(str1, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(str2, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")){
                        try {
                            JSONObject jsonObject = new JSONObject(str2);
                            // The download URL comes from the data object of the reply; an empty
                            // URL means there is no newer build, so promptDialog is shown instead.
                            BackWebViewBean backWebViewBean = gson.fromJson(jsonObject.getString("data"),BackWebViewBean.class);
                            upDateUrl = backWebViewBean.getUrl();
                            if (upDateUrl.equals("")){
                                promptDialog();
                            }else {
                                // From API 23 on, storage write permission is checked at run time;
                                // when it is missing, the permission is requested and no dialog is
                                // shown, so the user has to tap update again once it is granted.
                                if (Build.VERSION.SDK_INT>=23){
                                    int request = ActivityCompat.checkSelfPermission(SetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    if (request != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(SetActivity.this, PERMISSIONS_STORAGE, 1);
                                    }else {
                                        // The dialog only starts a download when a button is
                                        // tapped, so prefixing upDateUrl right after showing it
                                        // still takes effect before either download path reads the
                                        // URL.
                                        upDateDialog();
                                        upDateUrl = "http://www.download.example"+backWebViewBean.getUrl();
                                    }
                                }else {
                                    // Before API 23 the install-time permission applies, so the
                                    // dialog is shown directly.
                                    upDateDialog();
                                    upDateUrl = "http://www.download.example"+backWebViewBean.getUrl();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),backRespondBean.getMsg(),Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"请检查您的网络连接！",Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"网络连接失败，请稍后再试",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //检测到版本更新后返回的对话框

    private void upDateDialog(){
        // Choosing update tries the system DownloadManager first; any exception from it falls back
        // to the in-app download in anotherDownload.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("发现新版本，是否更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //现在有两种更新方案，一种调用系统自带的下载功能，另一种调用自己写的下载功能
                try {
                    downLoadManagerTest();
                }catch (Exception e){
                    e.printStackTrace();
                    anotherDownload();
                }
            }
        });
        builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //当前无法进行软件更新的时候调用的对话框
    private void promptDialog(){
        // Shown when the server returns an empty download URL, meaning the installed build is
        // current.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("当前已是最新版本！");
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //获取app的版本号

    private String getVersionCode(Context context){
        // Returns versionCode as a string, or "1.0" when the package lookup fails; as a side
        // effect fileName receives versionName, and it keeps its old value when the lookup fails.
        String versionName = "1.0";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            fileName = packageInfo.versionName;
            versionName = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //使用系统自带的下载功能下载更新的版本

    public void downLoadManagerTest(){
        // Enqueues the APK into the public tusousou directory under fileName, the same path update
        // reads; completion arrives as the ACTION_DOWNLOAD_COMPLETE broadcast handled by
        // DownloadCompleteReceiver, which calls update.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upDateUrl));
        request.setDestinationInExternalPublicDir("tusousou",fileName);
        request.setTitle("购齐逛起");
        request.setDescription("购齐逛起更新中...");
        request.setMimeType("application/vnd.android.package-archive");
        downloadManager.enqueue(request);
    }

    //更新用户手机上的软件

    private void update(){
        // This path must match where both downloads write; if fileName differs, the archive cannot
        // be read, the signature check returns false and the failure Toast is shown.
        File apkFile = new File(Environment.getExternalStorageDirectory()+"/tusousou/"+fileName);
        if (!hasMatchingSignature(apkFile)){
            Toast.makeText(SetActivity.this, "更新失败，请到官网下载最新版本！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT>=24){
            File file = new File(Environment.getExternalStorageDirectory()+"/tusousou/"+fileName);
            Uri uri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this),file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            startActivity(intent);
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/tusousou/"+fileName)),"application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    //确认下载的安装包与当前应用包名一致且签名相同
    private boolean hasMatchingSignature(File apkFile){
        // Returns false on any exception, when the archive cannot be parsed, when its package name
        // differs from this app's, or when either signature array is missing or the archive's is
        // empty.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || installedInfo.signatures == null){
                return false;
            }
            if (!getPackageName().equals(archiveInfo.packageName)){
                return false;
            }
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            // Arrays.equals compares length and each Signature in order, so a file signed with an
            // extra or different certificate is rejected; the length check keeps two empty arrays
            // from counting as a match.
            return archiveSignatures.length > 0 && Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Registered for ACTION_DOWNLOAD_COMPLETE only; each completion broadcast it receives leads to
     * update, whatever the download id.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intent 就是通过registerReceiver 传进来的
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                update();
            }
        }
    }

    /**
     * Unregisters before super.onDestroy so the receiver does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    //下载APK文件的线程

    public class ProcessThread extends Thread implements DialogInterface.OnClickListener{
        //设置一个错误代码表示强行停止线程
        public String err = "强行停止线程";

        //设置一个布尔值如果为true则表示停止线程
        public volatile boolean isStopThread = false;

        /**
         * Streams upDateUrl into tusousou/fileName on this background thread and reports to
         * handler with a string code in obj: "0" success, "100" non-200 status or bad URL, "101"
         * file not found, "102" other I/O error, "103" stopped by the user.
         */
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(upDateUrl);
                conn = (HttpURLConnection) url.openConnection();
                //获取APK的总大小
                int UpDateLength = conn.getContentLength();
                //判断服务器是否打开连接，如果打开连接则按照顺序连接下去
                if (200 == conn.getResponseCode()){
                    is = conn.getInputStream();
                    //目录不存在时创建
                    File subFile = new File(Environment.getExternalStorageDirectory() + "/tusousou/");
                    // Creates the tusousou directory when it is absent so the FileOutputStream
                    // below can create the file inside it.
                    if (!subFile.exists()){
                        subFile.mkdir();
                    }
                    File file = new File(Environment.getExternalStorageDirectory() + "/tusousou/" + fileName);
                    fos = new FileOutputStream(file);
                    // limit is the byte count per percent step and never drops below 1, so the
                    // divisions below cannot divide by zero; a 204800-byte file gives 2048, while
                    // an unknown length of -1 gives 1.
                    int limit = Math.max(1, UpDateLength / 100);
                    int count = 0;
                    int lastCount = 0;
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1){
                        //增加判断线程是否停止的判断，如果被停止则抛出异常
                        if (isStopThread){
                            // Parsing the non-numeric err text throws NumberFormatException, which
                            // serves as the stop signal: it leaves the loop and lands in the catch
                            // that sends "103".
                            int l = Integer.parseInt(err);
                        }
                        fos.write(buffer,0,len);
                        count += len;
                        int increase = 0;
                        // increase counts the whole percent steps this chunk crossed; with limit
                        // 2048, lastCount 0 and count reaching 5120, count/limit is 2, so increase
                        // is 2 and lastCount becomes 2.
                        if (count/limit > lastCount){
                            increase = count/limit-lastCount;
                        }
                        lastCount += increase;
                        //只有在下载的进度小于等于100并且每更新一个进度条的时候执行这个语句
                        if (lastCount <= 100 && lastCount - increase != lastCount){
                            // The second condition above only means increase is non-zero; the cap
                            // at 100 keeps the bar within its max when the length was unknown or
                            // smaller than the data, and the 100 ms pause happens only on a
                            // visible step.
                            processDialog.incrementProgressBy(increase);
                            sleep(100);
                        }
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    // Sent only after the stream is flushed and closed, so update reads a complete
                    // file.
                    handler.sendMessage(handler.obtainMessage(1,1,1,"0"));
                }else {
                    // A non-200 status sends the same code as a bad URL, so both show the same
                    // failure Toast.
                    handler.sendMessage(handler.obtainMessage(1,1,1,"100"));
                }
            }catch (MalformedURLException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"100"));
            }catch (FileNotFoundException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"101"));
            }catch (IOException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"102"));
            }catch (NumberFormatException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"103"));
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // The finally block closes both streams and the connection, covering exits through
                // any of the catches above.
                try { if (fos != null) fos.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
                if (conn != null) conn.disconnect();
            }
        }

        /**
         * ProgressDialog.setButton registers the positive button and setButton2 the negative one,
         * so "取消" arrives as BUTTON_POSITIVE and stops the download through handler, while "后台"
         * arrives as BUTTON_NEGATIVE and only hides the dialog, leaving the thread running until
         * it sends "0".
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                    if (processDialog!=null){
                        processDialog.dismiss();
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Routed through handler so the stop flag is set on the main thread together
                    // with the dialog dismissal.
                    handler.sendMessage(handler.obtainMessage(1,1,1,"1"));
                    break;
            }
        }
    }


    /**
     * These three are created together in anotherDownload; ProcessThread reads handler and
     * processDialog from its own thread.
     */
    private ProcessThread myThread;
    private ProgressDialog processDialog;
    private Handler handler;

    @SuppressLint("HandlerLeak")
    public void anotherDownload(){

        // A no-argument Handler binds to the calling thread's looper, here the main thread reached
        // through the dialog click, so its messages may touch views and show Toasts.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Every message first dismisses the progress dialog, so each outcome, including
                // the stop request, closes it.
                if (processDialog!=null){
                    processDialog.dismiss();
                }
                // Only obj decides the action, since every message sent here uses 1 for what, arg1
                // and arg2; unknown codes fall to default and do nothing.
                switch (Integer.parseInt(msg.obj.toString())) {
                    default:
                        break;
                    case 0:
                        update();
                        break;
                    case 1:
                        // Sets the volatile flag polled by run; the thread stops when it reads its
                        // next chunk and then reports "103".
                        myThread.isStopThread = true;
                        break;
                    case 100:
                        Toast.makeText(SetActivity.this, "更新失败，请到官网下载最新版本！", Toast.LENGTH_SHORT).show();
                        break;
                    case 101:
                        Toast.makeText(SetActivity.this, "无法下载最新版本到本地！", Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(SetActivity.this, "文件读取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 103:
                        Toast.makeText(SetActivity.this, "取消更新！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Thread and dialog are created before the thread starts, so run and the button listener
        // find processDialog and handler already set.
        myThread = new ProcessThread();
        processDialog = new ProgressDialog(this);
        processDialog.setTitle("更新升级");
        processDialog.setMessage("正在下载最新版本，请稍后...");
        processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        processDialog.setIndeterminate(false);
        processDialog.setCancelable(true);
        processDialog.setMax(100);
        processDialog.setProgress(0);
        // The same ProcessThread instance handles both buttons, telling them apart by the which
        // value in its onClick.
        processDialog.setButton("取消",myThread);
        processDialog.setButton2("后台",myThread);
        processDialog.show();
        myThread.start();
    }

    /**
     * Fetches the verification flags for the stored userId, saves them under shimingRZ, qiyeRZ and
     * peisongRZ, and updates both application rows.
     */
    private void isAuthentication(){
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params",json);
        kjHttp.post(Constant.getServiceUrl().concat("/user/approve"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("认证是否通过接口----返回值："+str);
                    String str1 = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String str2 = URLDecoder.decode(str1, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(str2, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")){
                        try {
                            JSONObject jsonObject = new JSONObject(str2);
                            BackIsAuthenticationBean bean = gson.fromJson(jsonObject.getString("data"),BackIsAuthenticationBean.class);
                            // This local editor shadows the field but writes to the same TUSOUSOU
                            // file.
                            SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU",MODE_PRIVATE).edit();
                            editor.putInt("shimingRZ",bean.getIsRealAuthentication());
                            editor.putInt("qiyeRZ",bean.getIsFirmAdit());
                            editor.putInt("peisongRZ",bean.getDistributor());
                            editor.commit();
                            // Status values: 2 shows in progress and locks the row, 3 shows
                            // rejected and lets the user reapply, 4 shows approved and locks it,
                            // and any other value counts as not applied and stays tappable. For
                            // example an IsFirmAdit of 3 sets the shop label to "未通过" and keeps
                            // the shop row tappable.
                            if (bean.getIsFirmAdit()==2){
                                tv_applyshop.setText("认证中");
                                ll_applyshop.setClickable(false);
                            }else if (bean.getIsFirmAdit()==3){
                                tv_applyshop.setText("未通过");
                                ll_applyshop.setClickable(true);
                            }else if (bean.getIsFirmAdit()==4){
                                tv_applyshop.setText("已通过");
                                ll_applyshop.setClickable(false);
                            }else {
                                tv_applyshop.setText("未认证");
                                ll_applyshop.setClickable(true);
                            }
                            // The courier row uses the same four-way mapping on the distributor
                            // value.
                            if (bean.getDistributor()==2){
                                tv_applycourier.setText("认证中");
                                ll_applycourier.setClickable(false);
                            }else if (bean.getDistributor()==3){
                                tv_applycourier.setText("未通过");
                                ll_applycourier.setClickable(true);
                            }else if (bean.getDistributor()==4){
                                tv_applycourier.setText("已通过");
                                ll_applycourier.setClickable(false);
                            }else {
                                tv_applycourier.setText("未认证");
                                ll_applycourier.setClickable(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),backRespondBean.getMsg(),Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"请检查您的网络连接！",Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"网络连接失败，请稍后再试",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks for confirmation before logging out; cancel just closes the dialog.
     */
    private void exitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The alias is removed before the preferences are cleared because the userId it
                // parses lives in TUSOUSOU; clearing first would remove that value.
                JPushInterface.deleteAlias(SetActivity.this,Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                getSharedPreferences("TUSOUSOU",MODE_PRIVATE).edit().clear().commit();
                getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE).edit().clear().commit();
                SetActivity.this.finish();
                // Closes the other screens held in static references, so logging out leaves none
                // of them open. Each is null when that screen was never opened or is gone.
                if (MineActivity.mineActivity != null) MineActivity.mineActivity.finish();
                if (MainActivity.mainActivity != null) MainActivity.mainActivity.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The Toolbar's own title is blanked so only the toolbar_title text shows, and home-as-up
     * produces the android.R.id.home item handled in onOptionsItemSelected.
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //不显示原来的工具栏标题
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("设置");
        //设置工具栏的背景颜色
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        //给左上角图标的左边加上一个返回的图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * The up arrow just finishes this screen; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //对toolbar按钮的点击事件处理，这里是返回效果
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A single listener serves every row and the logout button, dispatched by view id.
     */
    public class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_clear:
                    CacheUtil.clearAllCache(SetActivity.this);
                    // The label is set to "0k" directly instead of being recomputed from CacheUtil
                    // after clearing.
                    tv_number.setText("0k");
                    break;
                case R.id.tv_about:
                    Intent intent1 = new Intent(SetActivity.this,AboutUsActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.tv_idea:
                    suggestionDialog();
                    break;
                case R.id.tv_update:
                    // 先注销上一次注册的广播接收器
                    if (receiver != null) {
                        unregisterReceiver(receiver);
                    }
                    // Unregistering the previous receiver first keeps repeated update taps from
                    // registering several receivers, each of which would call update on the same
                    // broadcast.
                    receiver = new DownloadCompleteReceiver() ;
                    registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    upDate();
                    break;
                case R.id.ll_applyshop:
                    Intent intent = new Intent(SetActivity.this, CompanyAuthenticationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_applycourier:
                    // The courier application opens only when the isOpen preference is 1; the
                    // default 2 and any other value show a not-available Snackbar.
                    int isOpen = getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getInt("isOpen",2);
                    if (isOpen == 1){
                        Intent intent2 = new Intent(SetActivity.this, DistributorActivity.class);
                        startActivity(intent2);
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_set),"尚未开通，暂不能申请成为配送员",Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SetActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }

                    break;
                case R.id.btn_exit:
                    exitDialog();
                    break;
                case R.id.tv_idpass:
                    Intent intent3=new Intent();
                    intent3.setClass(SetActivity.this,AgreeActivity.class);
                    startActivity(intent3);
                    break;

            }
        }
    }
}
