/*
 * Runs a merchant application form that collects five text fields and three photos, checks them
 * and sends them to the server in one multipart upload. Tapping a photo slot records its position
 * in index, checks permissions and opens a camera-or-gallery dialog. The chosen image's path goes
 * into picturePath, and onActivityResult then calls save() to write a compressed copy and
 * showImg() to display it and record it in imageView_path. The confirm button validates every
 * field and calls companyAuthentication(), which shows a loading dialog and starts upload(). The
 * upload's callbacks come back as Handler messages that close the dialog and report the outcome.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.utils.MultiUpload;
import com.garrono.tusousou.utils.PictureUtil;
import com.garrono.tusousou.utils.ProviderUtil;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 功能：商户申请
 * */
public class ShopApplicationActivity extends MyBaseActivity {

    /**
     * Requested together under request code 1. Only write-storage and camera are checked before a
     * request is made; read-storage is only asked for alongside them.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * The form inputs. The confirm branch of MyClick validates them, and upload() then sends their
     * text as request parameters.
     */
    private EditText et_companyName;
    private EditText et_companyAddress;
    private EditText et_name;
    private EditText et_number;
    private EditText et_phone;

    /**
     * Three photo slots. initView puts them into imageView_list and the layouts into linearLayouts
     * in slot order, so position i in each list belongs to slot i.
     */
    private ImageView iv0, iv1, iv2;
    private LinearLayout ll1, ll2, ll3;
    private Button bt_confirm;

    /**
     * Path of the image currently being handled. createImageFile or the gallery lookup sets it,
     * save() replaces it with the compressed copy's path, and showImg() reads it. It is cleared
     * after a cancelled shot, a failed gallery pick and a successful submit.
     */
    private String picturePath="";
    private List<ImageView> imageView_list = new ArrayList<>();
    private List<LinearLayout> linearLayouts = new ArrayList<>();
    /**
     * Slot (0 to 2) that the next returned image fills. MyClick sets it before the picker opens,
     * and showImg() reads it when the result arrives.
     */
    private int index = 0;
    /**
     * Slot index to compressed file path. Because it is keyed by slot, picking again for the same
     * slot overwrites the entry. The confirm check therefore sees size 3 only when slots 0, 1 and
     * 2 all hold a path.
     */
    private Map<Integer, String> imageView_path = new HashMap<>();
    private ShapeLoadingDialog shapeLoadingDialog;
    private String telRegex;//手机号正则表达式
    private String REGEX_ID_CARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_application);
        // Registers this activity in the shared list kept by PublicWay.
        PublicWay.activityList.add(this);
        // matches() must cover the whole string. A value passes only if it is 11 digits, starting
        // with 1 and then one of 3, 4, 5, 7 or 8, so "13812345678" passes and "12812345678" fails.
        telRegex = "[1][34578]\\d{9}";//手机号正则表达式
        // Accepts exactly 15 digits, or 17 digits followed by a digit or an uppercase X. A
        // trailing lowercase x does not match.
        REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";//身份证号正则表达式
        initToolbar();
        initView();
    }

    private void initView (){
        et_companyName = (EditText) findViewById(R.id.et_companyName);
        et_companyAddress = (EditText) findViewById(R.id.et_companyAddress);
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText) findViewById(R.id.et_number);
        et_phone = (EditText) findViewById(R.id.et_phone);

        iv0 = (ImageView) findViewById(R.id.imageView0);
        iv1 = (ImageView) findViewById(R.id.imageView1);
        iv2 = (ImageView) findViewById(R.id.imageView2);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        MyClick myClick = new MyClick();
        iv0.setOnClickListener(myClick);
        iv1.setOnClickListener(myClick);
        iv2.setOnClickListener(myClick);
        bt_confirm.setOnClickListener(myClick);

        // The order of these adds is what ties index values 0, 1 and 2 to iv0/iv1/iv2 and to
        // ll1/ll2/ll3.
        imageView_list.add(iv0);
        imageView_list.add(iv1);
        imageView_list.add(iv2);
        linearLayouts.add(ll1);
        linearLayouts.add(ll2);
        linearLayouts.add(ll3);
    }

    private void taskPictureDialog (){
        String[] items = {"拍照", "选择相册"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(ShopApplicationActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        // Item 0 starts pre-selected, but the listener runs only when the user taps an item. Item
        // 0 launches the camera with request code 1001 and any other item opens the gallery with
        // 1002; onActivityResult uses these codes to route the result.
        listDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = null;
                    try {
                        // Besides creating the target File, this sets picturePath, so
                        // onActivityResult knows where the camera wrote its image.
                        file = createImageFile();
                        if (Build.VERSION.SDK_INT <= 23) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

                        }else {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(ShopApplicationActivity.this,
                                            ProviderUtil.getFileProviderName(ShopApplicationActivity.this), file));
                        }
                        startActivityForResult(takePictureIntent, 1001);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhotoIntent, 1002);
                }
                dialog.dismiss();
            }
        });
        listDialog.show();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "tusousou" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(),imageFileName);
        picturePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // When the shot succeeds, the full-size file is added to the gallery before save()
            // swaps picturePath to the compressed copy. On cancel or failure the file prepared by
            // createImageFile is deleted and the path is cleared.
            if (resultCode == Activity.RESULT_OK){
                PictureUtil.galleryAddPic(this,picturePath);
                save();
                showImg();
            }else {
                PictureUtil.deleteTempFile(picturePath);
                picturePath="";
            }

        }else if (requestCode == 1002){
            // The gallery returns a content URI, which getRealPathFromURI turns into a file path
            // so that save() can read it like a camera shot.
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Uri uri = data.getData();
                    if (uri!=null) {
                        picturePath = getRealPathFromURI(uri);
                        try {
                            save();
                            showImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"从相册获取图片失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        snackbar.show();
                        picturePath="";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the upload copy. PictureUtil.getSmallBitmap decodes a reduced bitmap, which is
     * written as a quality-100 JPEG named "small_" plus the original name into the album
     * directory; for example, photo.jpg becomes small_photo.jpg. Only after a successful write
     * does picturePath point at the copy.
     */
    private void save (){
        if (picturePath!=null) {
            try {
                File file = new File(picturePath);
                Bitmap bitmap = PictureUtil.getSmallBitmap(picturePath);
                File backFile = new File(PictureUtil.getAlbumDir(), "small_" + file.getName());
                FileOutputStream out = new FileOutputStream(backFile);
                try {
                    // A false return from compress is turned into an IOException, so it ends up in
                    // the same catch branch as a failed file open.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException();
                    }
                } finally {
                    // The stream is closed in finally, so it is released even when compress fails
                    // or throws.
                    out.close();
                }
                picturePath = backFile.getAbsolutePath();
            } catch (Exception e) {
                // On any failure picturePath still holds the uncompressed source path, and the
                // user is told to check permissions.
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                snackbar.show();
            }
        }else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"请重新选择图片", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
            snackbar.show();
        }
    }

    /**
     * Shows the current image in slot index and stores its path for upload. Then the next slot's
     * layout becomes visible, so with index 0 ll2 is shown, and after slot 2 there is no next slot
     * to reveal.
     */
    private void showImg (){
        if (picturePath == null) {
            return;
        }
        Glide.with(this)
                .load("file://"+ picturePath)
                .into(imageView_list.get(index));
        imageView_path.put(index, picturePath);
        // reveal the next photo slot
        if (index<2) {
            linearLayouts.get(index + 1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the DATA column for the URI. If the query throws, or returns no cursor and the
     * cursor access fails, the catch returns the URI's own path instead.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The result of moveToFirst is not checked; if the cursor has no rows, getString
                // throws and the fallback path is used.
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
     * The Handler is created here on the UI thread, so handleMessage runs there and can touch
     * views even when MultiUpload calls back from another thread. Message what 0 carries the
     * response body, and any other what means the connection timed out.
     */
    @SuppressLint("HandlerLeak")
    public void companyAuthentication() {
        shapeLoadingDialog = new ShapeLoadingDialog(ShopApplicationActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        // The loading dialog cannot be closed by tapping outside it, which keeps the user from
        // submitting twice while the upload runs; every branch below dismisses it.
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        upload(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0){
                    shapeLoadingDialog.dismiss();
                    String result = msg.obj.toString();
                    Gson gson = new Gson();
                    try {
                        BackRespondBean backRespondBean = gson.fromJson(result, BackRespondBean.class);
                        // Code "0000" counts as accepted: the stored paths are cleared and the
                        // activity closes. Any other code shows the server's msg, and a body that
                        // fails to parse is reported as a failed submit.
                        if (backRespondBean.getCode().equals("0000")){
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"提交成功，等待审核", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            picturePath="";
                            imageView_path.clear();
                            finish();
                        }else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"提交失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }else {
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"提交失败", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Adapts MultiUpload's callbacks to Handler messages and ignores progress updates.
     * uploadSuccess posts what 0 with the result string, and connectTimeOut posts what 1 with no
     * payload.
     */
    public void upload (final Handler mHandler){
        MultiUpload.IuploadProgress loadProgress = new MultiUpload.IuploadProgress() {
            @Override
            public void uploadProgress(int progress) {
            }

            @Override
            public void uploadSuccess(String result) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void connectTimeOut() {
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        };

        List<BasicNameValuePair> params = new ArrayList<>();
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU",MODE_PRIVATE);
        // userId comes from the "TUSOUSOU" preferences and is sent as an empty string if none is
        // stored.
        String userId = preferences.getString("userId","");
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("firmName", et_companyName.getText().toString()));
        params.add(new BasicNameValuePair("firmAddress", et_companyAddress.getText().toString()));
        params.add(new BasicNameValuePair("firmLinkman", et_name.getText().toString()));
        params.add(new BasicNameValuePair("idCard", et_number.getText().toString()));
        params.add(new BasicNameValuePair("phone", et_phone.getText().toString()));

        HashMap<File,String> fileMap = new HashMap<>();

        // Every chosen photo is sent under the same field name "photo". The map is keyed by File,
        // so the three slot paths give three entries as long as the paths differ.
        for (int imagePosition : imageView_path.keySet()) {
            String filePath = imageView_path.get(imagePosition);
            File file = new File(filePath);
            fileMap.put(file,"photo");
        }
        MultiUpload multiUpload = new MultiUpload("https://www.app-service.example/service/api/rest/1.0/user/realAuthentication", loadProgress);
        multiUpload.upload(params, fileMap);
    }

    /**
     * The toolbar's own title is blanked because the TextView inside the layout shows the title.
     * The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("商户申请");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and the event is consumed. Other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the three photo slots and the confirm button. A slot tap first stores its position
     * in index, so the later result lands in the right slot.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView0:
                    index = 0;
                    // Below API 23, permissions are granted at install time, so the dialog opens
                    // directly. From API 23 on, if storage-write or camera is missing, the
                    // permissions are requested and no dialog opens on this tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ShopApplicationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ShopApplicationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    ShopApplicationActivity.this,
                                    PERMISSIONS_STORAGE,
                                    1);
                        }else {
                            taskPictureDialog();
                        }
                    }else {
                        taskPictureDialog();
                    }
                    break;
                case R.id.imageView1:
                    index = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ShopApplicationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ShopApplicationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    ShopApplicationActivity.this,
                                    PERMISSIONS_STORAGE,
                                    1);
                            // Slots 1 and 2 also show a hint to allow the permissions or enable
                            // them in settings; slot 0 only makes the request.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }else {
                            taskPictureDialog();
                        }
                    }else {
                        taskPictureDialog();
                    }
                    break;
                case R.id.imageView2:
                    index = 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ShopApplicationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ShopApplicationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    ShopApplicationActivity.this,
                                    PERMISSIONS_STORAGE,
                                    1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }else {
                            taskPictureDialog();
                        }
                    }else {
                        taskPictureDialog();
                    }
                    break;
                // Checks run in order and stop at the first failure, each showing its own message:
                // company name, address and contact name must be non-empty, the ID number and
                // phone must match their patterns, and all three photo slots must be filled.
                case R.id.bt_confirm:
                    if (et_companyName.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"请填写商户名称", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    } else if (et_companyAddress.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"请填写商户地址", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    } else if (et_name.getText().toString().equals("")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"请填写法人姓名", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    }else if (!et_number.getText().toString().matches(REGEX_ID_CARD)){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"请填写正确的身份证号", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    }else if (!et_phone.getText().toString().matches(telRegex)){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"手机号格式不正确", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    }else if (imageView_path.size() < 3){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_application),"请补全照片", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopApplicationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        return;
                    }else {
                        companyAuthentication();
                    }
                    break;
            }
        }
    }
}
