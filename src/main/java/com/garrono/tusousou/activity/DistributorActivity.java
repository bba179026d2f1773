/*
 * Collects a person's name, an identity number and two photos, then sends them to a remote service
 * as one multipart upload. Tapping an image slot stores its slot number in index, checks storage
 * and camera permissions, and offers the camera or the gallery. The returned picture is shrunk by
 * save into a "small_" copy and shown by showImg, which also records the copy's path for that slot
 * in imageView_path. The confirm button validates the inputs before goInformation and upload
 * submit them, and upload's callbacks post a Message back to a Handler that reads the JSON reply.
 * picturePath and index carry state between starting a picker and onActivityResult, so they must
 * not change in between.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class DistributorActivity extends MyBaseActivity {
    private EditText et_name;
    private EditText et_number;
    private ImageView iv1, iv2;
    /**
     * Path of the picture being processed. createImageFile sets it before the camera starts, a
     * gallery result replaces it, and save swaps it for the compressed copy. null marks a failed
     * compression, so showImg skips it.
     */
    private String picturePath = "";
    /**
     * Slot views in the order they are added, so position 0 is iv1 and position 1 is iv2. showImg
     * picks its target view from this list by index.
     */
    private List<ImageView> imageView_list = new ArrayList<>();
    /**
     * Slot chosen by the last image tap. It is read only later, in showImg, after the picker
     * returns.
     */
    private int index = 0;
    /**
     * Maps each slot number to its compressed file path. Choosing a slot again overwrites its
     * entry, so size reaches 2 only when slots 0 and 1 both hold a picture, which the confirm
     * check and upload rely on.
     */
    private Map<Integer, String> imageView_path = new HashMap<>();
    private Button bt_confirm;
    /**
     * Matches either exactly 15 digits, or 17 digits followed by one digit or an uppercase X. For
     * example "12345678901234567X" passes, while a lowercase x or 16 digits fail.
     */
    private String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
    private ShapeLoadingDialog shapeLoadingDialog;
    private String telRegex = "[1][34578]\\d{9}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor);
        // Registers this screen in the shared activity list kept by PublicWay.
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText) findViewById(R.id.et_number);
        iv1 = (ImageView) findViewById(R.id.imageView1);
        iv2 = (ImageView) findViewById(R.id.imageView2);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        MyClick myClick = new MyClick();
        iv1.setOnClickListener(myClick);
        iv2.setOnClickListener(myClick);
        bt_confirm.setOnClickListener(myClick);

        /** 将imageview装入集合 */
        imageView_list.add(iv1);
        imageView_list.add(iv2);
    }

    /**
     * One listener serves both image slots and the confirm button, branching on the clicked view's
     * id.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView1:
                    // index is stored before any permission request or dialog, so the picture
                    // chosen later lands in slot 0.
                    index = 0;
                    // 获取读写权限并拍照
                    if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 and later, write-storage permission is checked first. When it
                        // is missing, all of PERMISSIONS_STORAGE is requested with code 1 and a
                        // hint is shown, but the picker is not opened on this tap, so the user
                        // taps again after granting.
                        if (ActivityCompat.checkSelfPermission(DistributorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 申请权限
                            ActivityCompat.requestPermissions(DistributorActivity.this, PERMISSIONS_STORAGE, 1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            // With storage granted, a missing camera permission again requests the
                            // whole set. The picker dialog appears only when both permissions are
                            // held.
                            if (ActivityCompat.checkSelfPermission(DistributorActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(DistributorActivity.this, PERMISSIONS_STORAGE, 1);
                            } else {
                                taskPictureDialog();
                            }
                        }
                    } else {
                        taskPictureDialog();
                    }
                    break;
                case R.id.imageView2:
                    // Same flow as the first slot, but the result goes to slot 1.
                    index = 1;
                    // 获取读写权限并拍照
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ActivityCompat.checkSelfPermission(DistributorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 申请权限
                            ActivityCompat.requestPermissions(DistributorActivity.this, PERMISSIONS_STORAGE, 1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            if (ActivityCompat.checkSelfPermission(DistributorActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(DistributorActivity.this, PERMISSIONS_STORAGE, 1);
                            } else {
                                taskPictureDialog();
                            }
                        }
                    } else {
                        taskPictureDialog();
                    }
                    break;
                case R.id.bt_confirm:
                    // Checks run in order and stop at the first failure: empty name, then the
                    // identity number against REGEX_ID_CARD, then both photo slots. Submission
                    // starts only when all three pass.
                    if (et_name.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "请填写真实姓名", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (!et_number.getText().toString().matches(REGEX_ID_CARD)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "请填写正确的身份证号", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                    } else if (imageView_path.size() < 2) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "请补全照片", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        goInformation();
                    }
                    break;
            }
        }
    }

    /**
     * Offers two choices. Position 0 launches the camera with request code 1001; any other
     * position opens the gallery with 1002. The dialog is dismissed either way. The listener's
     * index parameter hides the field of the same name, so this choice does not change the slot.
     */
    private void taskPictureDialog() {
        final String items[] = {"拍照", "选择相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p1, int index) {
                if (index == 0) {
                    Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = null;
                    try {
                        // createImageFile also sets picturePath, which onActivityResult reads when
                        // the camera returns. It must therefore run before the camera activity
                        // starts.
                        photoFile = createImageFile();
                        // Up to API 23 the camera gets a plain file Uri. Above that, the file is
                        // shared through the FileProvider whose authority ProviderUtil supplies.
                        if (Build.VERSION.SDK_INT <= 23) {
                            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        } else {
                            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DistributorActivity.this, ProviderUtil.getFileProviderName(DistributorActivity.this), photoFile));
                        }
                        // Continue only if the File was successfully created
                        startActivityForResult(pictureIntent, 1001);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picture, 1002);
                }
                p1.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Names a JPEG in the album directory from the local time at one-second resolution, so two
     * calls within the same second yield the same name. The path is stored in picturePath. new
     * File only builds the path; it creates nothing on disk.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "tusousou" + timeStamp + ".jpg";

        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        picturePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result (code 1001). On success the photo is registered with the gallery,
        // compressed and shown. Otherwise the temporary file is deleted and picturePath cleared,
        // leaving the slots unchanged.
        if (requestCode == 1001) {
            // 从相机拍照返回
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, picturePath);
                save();
                showImg();
            } else {
                //删除产生的临时文件
                PictureUtil.deleteTempFile(picturePath);
                picturePath = "";
            }
        } else if (requestCode == 1002) {
            // 从相册获取图片返回
            if (resultCode == RESULT_OK) {
                // Gallery result (code 1002). The returned Uri is resolved to a file path before
                // compression. A null Uri shows an error, while a null Intent or a cancelled pick
                // does nothing.
                try {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            picturePath = getRealPathFromURI(uri);
                            try {
                                save();
                                showImg();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "从相册获取图片失败", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                            snackbar.show();
                            picturePath = "";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the picture at picturePath and gets a reduced Bitmap from PictureUtil. It writes that
     * Bitmap as JPEG, quality 100, to "small_" plus the original name in the album directory, e.g.
     * tusousouA.jpg becomes small_tusousouA.jpg. Any exception sets picturePath to null and shows
     * a hint. An empty path is not null, so it still takes the try branch.
     */
    private void save() {
        if (picturePath != null) {
            File file = null;
            try {
                //读取原文件路径
                file = new File(picturePath);
                //压缩文件
                Bitmap smallBitmap = PictureUtil.getSmallBitmap(picturePath);
                //保存文件
                file = new File(PictureUtil.getAlbumDir(), "small_" + file.getName());
                // picturePath points at the copy before the write, so the catch below can reset it
                // to null if writing fails.
                picturePath = file.getAbsolutePath();
                FileOutputStream out = new FileOutputStream(file);
                // The finally block closes the stream even if compress throws.
                try {
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                picturePath = null;
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                snackbar.show();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "请重新选择图片", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
            snackbar.show();
        }
    }

    // 展示图片
    private void showImg() {
        // null means compression failed, so the slot and its recorded path keep their earlier
        // values.
        if (picturePath == null) {
            return;
        }
        Glide.with(this).load("file://" + picturePath).into(imageView_list.get(index));
        imageView_path.put(index, picturePath);

    }

    // 将uri转换为文件路径
    public String getRealPathFromURI(Uri uri) {
        // Queries the content resolver for the picked image's DATA column and returns the first
        // row. Any exception, such as a missing column, falls back to the Uri's own path. The
        // cursor is closed in finally either way.
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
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
            return uri.getPath();
        }
    }

    /**
     * Shows a loading dialog that outside touches cannot dismiss, then starts the upload. The
     * no-argument Handler binds to the calling thread's Looper, so handleMessage runs on that
     * thread. what 0 carries the reply body and what 1 signals a timeout.
     */
    @SuppressLint("HandlerLeak")
    public void goInformation() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        upload(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    shapeLoadingDialog.dismiss();
                    // The reply is parsed as BackRespondBean. Code "0000" shows a success notice,
                    // clears picture state and finishes the screen. Any other code shows the
                    // server's msg. A parse error or a null code lands in the catch and shows a
                    // generic failure.
                    String result = msg.obj.toString();
                    Gson g = new Gson();
                    try {
                        BackRespondBean resultRespBean = g.fromJson(result, BackRespondBean.class);
                        if (resultRespBean.getCode().equals("0000")) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "提交成功，等待审核", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            picturePath = "";
                            imageView_path.clear();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), resultRespBean.getMsg(), Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "提交失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } else {
                    // Timeout path: the dialog is dismissed and a failure notice shown, while the
                    // entered data and photos stay on screen for a retry.
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_distributor), "提交失败", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(DistributorActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        });
    }

    public void upload(final Handler mHandler) {
        // Turns MultiUpload callbacks into Messages. A success posts what 0 with the result
        // string, a timeout posts what 1 with no object, and progress reports are ignored.
        MultiUpload.IuploadProgress iuploadProgress = new MultiUpload.IuploadProgress() {
            // 上传进度与结果回调
            @Override
            public void uploadProgress(int progress) {
            }

            @Override
            public void uploadSuccess(String result) {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void connectTimeOut() {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };

        List<BasicNameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("realName", et_name.getText().toString()));
        parameters.add(new BasicNameValuePair("idNumber", et_number.getText().toString()));
        // The phone number comes from the TUSOUSOU preferences and falls back to an empty string
        // when none is stored.
        SharedPreferences sf = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String phone = sf.getString("userPhone", "");
        parameters.add(new BasicNameValuePair("mobile", phone));
        // City choice: a non-empty selected city wins, else the located city if it is set, else a
        // fixed default city name.
        if (!MainActivity.cityName_select.equals("")) {
            parameters.add(new BasicNameValuePair("cityName", MainActivity.cityName_select));
        } else {
            if (MainActivity.cityName_location == null || MainActivity.cityName_location.equals("")) {
                parameters.add(new BasicNameValuePair("cityName", "哈尔滨市"));
            } else {
                parameters.add(new BasicNameValuePair("cityName", MainActivity.cityName_location));
            }
        }
        // Files are the keys and part names the values. Both slots 0 and 1 must hold paths, which
        // the confirm check ensures before this runs.
        HashMap<File, String> file_map = new HashMap<>();
        file_map.put(new File(imageView_path.get(0)), "idCardPic1");
        file_map.put(new File(imageView_path.get(1)), "bareheadedPhoto");


        // MultiUpload sends the form fields and the two files together to the fixed endpoint, and
        // reports back through iuploadProgress.
        MultiUpload upload = new MultiUpload("https://api.example/service/api/rest/1.0/distribution/attestation2", iuploadProgress);
        upload.upload(parameters, file_map);
    }

    /**
     * Clears the toolbar's own title, shows the title in a separate TextView instead, and enables
     * the up arrow, which onOptionsItemSelected handles by finishing the screen.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setText("申请成为配送员");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //返回
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requested together with request code 1 whenever either storage or camera permission is
     * missing, so a single prompt covers both checks in MyClick.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

}
