/*
 * Runs a withdrawal request screen where the user fills in a name, an account and a payment-code
 * image, then submits them to the server. On creation it fetches the previously saved withdrawal
 * details and pre-fills the form, including the image stored on the server. Tapping the image
 * opens the gallery. The picked image is downscaled, saved as a JPEG copy and shown in place. On
 * confirm the fields are checked, then a multipart request is sent that carries either the new
 * local file or the server-held image path. Upload callbacks reach the UI through a Handler, and a
 * success response closes the screen.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackApplicationForCashBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoApplicationForCashBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.MultiUpload;
import com.garrono.tusousou.utils.PictureUtil;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 提现申请
 */
public class ApplicationForCashActivity extends MyBaseActivity {
    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked before opening the picker.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Filled from the server on load and read back when the request is built.
     */
    private EditText et_name, et_number;
    private ImageView imageView;
    private Button bt_confirm;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Path of the compressed local copy of the picked image, or "" when no new image is pending.
     * upload() uses "" to choose the server path instead of a file.
     */
    private String picturePath = "";
    /**
     * Image slots addressed by index; only one slot is ever added.
     */
    private List<ImageView> imageView_list = new ArrayList<>();
    /**
     * Slot the next picked image goes into; the click handler always resets it to 0.
     */
    private int index = 0;
    /**
     * Local image path per slot index; upload() reads the key 0.
     */
    private Map<Integer, String> imageView_path = new HashMap<>();
    /**
     * Server-relative path of the image already on file, taken from the pre-fill response. It is
     * sent back when no new picture was picked.
     */
    private String newPicturePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initView, because both look up views by
        // id.
        setContentView(R.layout.activity_application_for_cash);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    /**
     * Binds the views and listeners before calling getHttp, whose callback writes into the text
     * fields and the image slot.
     */
    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText) findViewById(R.id.et_number);
        imageView = (ImageView) findViewById(R.id.imageView);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        MyClick myClick = new MyClick();
        imageView.setOnClickListener(myClick);
        bt_confirm.setOnClickListener(myClick);

        imageView_list.add(imageView);
        getHttp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 matches the gallery pick started in MyClick. A cancelled pick or a null intent
        // leaves the current picture unchanged.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                try {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Resolves the content Uri to a file path. save() then swaps it for the
                        // compressed copy's path, and showImg displays that copy.
                        picturePath = getRealPathFromURI(uri);
                        try {
                            save();
                            showImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "从相册获取图片失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        snackbar.show();
                        picturePath = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a downscaled copy of the picked image into the album directory. For example, a picked
     * IMG_1.jpg is written as small_IMG_1.jpg there, and picturePath is moved to that new file.
     * Any failure resets picturePath to "" and shows a hint, so confirm again asks for a picture.
     */
    private void save() {
        if(picturePath != null) {
            try {
                File file = new File(picturePath);
                Bitmap bitmap = PictureUtil.getSmallBitmap(picturePath);
                File newfile = new File(PictureUtil.getAlbumDir(), "small_" + file.getName());
                // picturePath is reassigned before the write, so the catch below must clear it, or
                // a half-written file would be submitted.
                picturePath = newfile.getAbsolutePath();
                FileOutputStream out = new FileOutputStream(newfile);
                boolean written;
                try {
                    // Quality 100 keeps JPEG loss low. Any size reduction comes from
                    // getSmallBitmap.
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    // Closing in finally releases the stream even when compress throws.
                    out.close();
                }
                // A false result is turned into an exception so it takes the same failure path as
                // an I/O error.
                if (!written) {
                    throw new IOException("compress returned false");
                }
            } catch (Exception e) {
                e.printStackTrace();
                picturePath = "";
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                snackbar.show();
            }
        }else{
            picturePath = "";
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请重新选择图片", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
            snackbar.show();
        }
    }


    private void showImg() {
        Glide.with(this).load("file://" + picturePath).into(imageView_list.get(index));
        imageView_path.put(index, picturePath);
    }

    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
                    null);
            try {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * Shows a loading dialog that a touch outside cannot dismiss, then starts the upload. Results
     * come back as messages to a Handler created here on the UI thread, so views can be updated
     * whatever thread raises the upload callbacks.
     */
    @SuppressLint("HandlerLeak")
    public void goInformation(){
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries the response body. Any other value, such as 1 on timeout, is
                // treated as failure.
                if (msg.what == 0) {
                    shapeLoadingDialog.dismiss();
                    String info = msg.obj.toString();
                    Gson gson = new Gson();
                    try {
                        BackRespondBean backRespondBean = gson.fromJson(info, BackRespondBean.class);
                        // Only code "0000" counts as accepted. Local picture state is cleared and
                        // the screen closes. Any other code shows the server's message and keeps
                        // the form so the user can retry.
                        if (backRespondBean.getCode().equals("0000")) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "提交成功，等待审核", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            picturePath = "";
                            imageView_path.clear();
                            finish();
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "提交失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } else {
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "提交失败", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        };
        upload(handler);
    }

    /**
     * Turns upload events into Handler messages: progress is ignored, success sends what 0 with
     * the body, and a timeout sends what 1.
     */
    public void upload(final Handler mHandler) {
        MultiUpload.IuploadProgress myProgress = new MultiUpload.IuploadProgress() {

            @Override
            public void uploadProgress(int value) {
            }

            @Override
            public void uploadSuccess(String object) {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = object;
                mHandler.sendMessage(message);
            }

            @Override
            public void connectTimeOut() {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        String url = "https://www.cash-service.example/tusousou/api/rest/1.0/distribution/withdrawDeposit";
        List<BasicNameValuePair> params = new ArrayList<>();
        // The user id comes from the "TUSOUSOU" preferences and is empty when none is stored.
        params.add(new BasicNameValuePair("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
        // Money and withdrawType come from the launching intent as strings, and payType as an int
        // that defaults to 0.
        params.add(new BasicNameValuePair("money", getIntent().getStringExtra("money")));
        params.add(new BasicNameValuePair("withdrawMethod", String.valueOf(getIntent().getIntExtra("payType", 0))));
        // A stored qiyeRZ of exactly 4 sends userType "2"; every other value, including a missing
        // one (0), sends "1".
        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ", 0) == 4){
            params.add(new BasicNameValuePair("userType", "2"));
        }else {
            params.add(new BasicNameValuePair("userType", "1"));
        }
        params.add(new BasicNameValuePair("withdrawName", et_name.getText().toString()));
        params.add(new BasicNameValuePair("withdrawCode", et_number.getText().toString()));
        params.add(new BasicNameValuePair("withdrawType", getIntent().getStringExtra("withdrawType")));

        // With no new picture, the server-held path goes as the text field withdrawUrl2 and no
        // file is attached. Otherwise the compressed file from slot 0 is attached under the field
        // withdrawUrl. The confirm check ensures at least one of the two paths is non-empty.
        if(picturePath.equals("")){
            params.add(new BasicNameValuePair("withdrawUrl2", newPicturePath));
            MultiUpload multiUpload = new MultiUpload(url, myProgress);
            multiUpload.upload(params, null);
        }else {
            HashMap<File, String> files = new HashMap<>();
            files.put(new File(imageView_path.get(0)), "withdrawUrl");
            MultiUpload multiUpload = new MultiUpload(url, myProgress);
            multiUpload.upload(params, files);
        }
    }


    // 初始化数据
    private void getHttp() {
        // Posts the user id and withdraw method as JSON, together with the app key, to fetch the
        // saved withdrawal details and fill the form.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so the 8-second value also applies to later KJHttp requests
        // elsewhere.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cache time of 0 forces a fresh response so the form shows the current server data.
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams httpParams = new HttpParams();
        GoApplicationForCashBean goApplicationForCashBean = new GoApplicationForCashBean();
        goApplicationForCashBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goApplicationForCashBean.setWithdrawMethod(getIntent().getIntExtra("payType", 0));
        final Gson gson = new Gson();
        String s = gson.toJson(goApplicationForCashBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", s);
        final String url = Constant.getServiceUrl().concat("/distribution/presentData");
        kjh.post(url, httpParams, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // 转义孤立的%后再解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String result = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(result, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The nested "data" object is reparsed on its own into the detail
                            // bean.
                            BackApplicationForCashBean backApplicationForCashBean = gson.fromJson(jsonObject.getString("data"), BackApplicationForCashBean.class);
                            et_name.setText(""+backApplicationForCashBean.getWithdrawName());
                            et_number.setText(""+backApplicationForCashBean.getWithdrawCode());
                            newPicturePath = backApplicationForCashBean.getWithdrawUrl();
                            if (!newPicturePath.equals("")) {
                                // The server path is relative, so the host is prepended. The
                                // placeholder shows until the image loads.
                                Glide.with(ApplicationForCashActivity.this).load("https://www.cash-service.example"+newPicturePath).placeholder(R.drawable.edittext_bg).into(imageView_list.get(index));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * The toolbar's own title is blanked and the text is placed in a separate TextView. The up
     * arrow it enables is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("提现申请");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {//点击了toolbar的返回图片
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles both clickable views. Confirm checks the name, then the account, then the picture.
     * The picture check passes with either a new local copy or a server-held path.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_confirm:
                    if (et_name.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请填写真实姓名", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_number.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请填写支付宝/微信账号", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (picturePath.equals("") && newPicturePath.equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请上传收款码", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        goInformation();
                    }
                    break;
                case R.id.imageView:
                    // Only one image slot exists, so each pick targets slot 0.
                    index = 0;
                    // Runtime permission checks apply only on API 23 and above. On older versions
                    // the permission is granted at install, so the picker opens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //检测读写权限
                        int permission = ActivityCompat.checkSelfPermission(ApplicationForCashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            // 没有写的权限，去申请写的权限，会弹出对话框
                            ActivityCompat.requestPermissions(ApplicationForCashActivity.this, PERMISSIONS_STORAGE, 1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            //有读写权限
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1002);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1002);
                    }
                    break;

            }
        }
    }
}
