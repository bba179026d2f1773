/*
 * Lets a merchant view, edit and submit their shop profile: name, phone, address, opening hours,
 * two category choices and three photos. On creation, getHttp fetches the saved profile and fills
 * the form. It keeps the server's photo paths in logo, picture1 and picture2, and the category
 * lists used by the two pickers. Tapping a photo row sets index; the camera or gallery result then
 * passes through save for compression and showImg, which records the local file in imageView_path
 * under that slot. The commit button validates the form and calls companyAuthentication, which
 * gives a main-thread Handler to upload. upload mixes server paths and new files per slot, and its
 * callbacks report back through that Handler.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackShopMessageBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.TypeList;
import com.garrono.tusousou.utils.Constant;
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
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * The form's values live both in views and in fields (type ids, photo paths, coordinates, city).
 * upload reads from both, so a change to one must keep the other in step.
 */
public class ShopMessageActivity extends MyBaseActivity {
    private ShapeLoadingDialog shapeLoadingDialog;
    private EditText et_shopname, et_contactnum;
    private TextView tv_address1, tv_stime1, tv_etime1, tv_type1, tv_type2;
    private Button btn_commit;
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8;
    private ImageView imageView0, imageView1, imageView2;
    /**
     * Public static, so the values outlive this instance and can be set from outside the class.
     * onStart copies a non-empty address into the address view each time the screen becomes
     * visible, and upload sends longitude and latitude as they stand.
     */
    public static String address = "", longitude = "", latitude = "";
    /**
     * Path of the image being handled. createImageFile sets it for the camera and
     * getRealPathFromURI for the gallery, then save replaces it with the compressed copy. It is
     * reset to empty on a cancelled capture, a failed gallery pick and a successful submit.
     */
    private String picturePath = "";//图片路径
    private Calendar showTime;
    /**
     * Slot the next chosen image fills: 0 is the logo, 1 the first picture, 2 the second picture.
     * This matches the order of imageView_list and the keys of imageView_path; the ll1 to ll3
     * clicks set it before the picker opens.
     */
    private int index = 0;//控制拍照上传图片几号控件
    private List<ImageView> imageView_list = new ArrayList<>();
    /**
     * Matches eleven digits whose first is 1 and second is 3, 4, 5, 7 or 8, e.g. 13812345678.
     * String.matches needs the whole text to match, so spaces or a country prefix fail.
     */
    private String telRegex = "[1][34578]\\d{9}";//正则
    /**
     * Requested together under request code 1 whenever storage write or camera access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};//6.0运行时权限
    /**
     * Maps slot index to the local path of a newly picked image. Re-picking a slot overwrites its
     * entry, so size stays between 0 and 3 and tells upload how many files to send.
     */
    private Map<Integer, String> imageView_path = new HashMap<>();//图片路径
    /**
     * Server-relative paths filled by getHttp. They are sent back unchanged for any slot the user
     * did not replace, and checked at commit so a profile that already has photos can be submitted
     * without new ones.
     */
    private String logo = "", picture1 = "", picture2 = "";//logo路径，照片1路径
    /**
     * Category ids sent as firstType and secondType. They are filled from the fetched profile and
     * overwritten when a row is tapped in mpDialog1 or mpDialog2.
     */
    private String typeid1 = "", typeid2 = "";//分类类型被选中id
    private List<TypeList> typeLists1 = new ArrayList<>();//分类集合
    private List<TypeList> typeLists2 = new ArrayList<>();//分类集合
    /**
     * Parsed at commit from the HH:mm text of the two time views and compared, to reject an
     * opening time later than the closing one.
     */
    private Date startDate;//开始时间
    private Date endDate;//结束时间
    /**
     * City name from the fetched profile. While it stays empty, upload falls back to the city
     * names held in MainActivity.
     */
    private String cityName = "";//上传给后台城市名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_message);
        PublicWay.activityList.add(this);//添加List托管
        // initView must run first: it binds the views that getHttp's callback later fills, and it
        // starts that request itself.
        initView();
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!address.equals("")) {//如果不为空则回传地址显示
            tv_address1.setText(address);
        }
    }

    private void initView() {
        et_shopname = (EditText) findViewById(R.id.et_shopname);
        et_contactnum = (EditText) findViewById(R.id.et_contactnum);
        tv_address1 = (TextView) findViewById(R.id.tv_address1);
        tv_stime1 = (TextView) findViewById(R.id.tv_stime1);
        tv_etime1 = (TextView) findViewById(R.id.tv_etime1);
        tv_type1 = (TextView) findViewById(R.id.tv_type1);
        tv_type2 = (TextView) findViewById(R.id.tv_type2);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        imageView0 = (ImageView) findViewById(R.id.imageView0);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);

        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll5 = (LinearLayout) findViewById(R.id.ll5);
        ll6 = (LinearLayout) findViewById(R.id.ll6);
        ll7 = (LinearLayout) findViewById(R.id.ll7);
        ll8 = (LinearLayout) findViewById(R.id.ll8);
        // One listener serves the commit button and all eight rows; MyClick tells them apart by
        // view id.
        MyClick mc = new MyClick();
        btn_commit.setOnClickListener(mc);
        ll1.setOnClickListener(mc);
        ll2.setOnClickListener(mc);
        ll3.setOnClickListener(mc);
        ll4.setOnClickListener(mc);
        ll5.setOnClickListener(mc);
        ll6.setOnClickListener(mc);
        ll7.setOnClickListener(mc);
        ll8.setOnClickListener(mc);

        // The order here fixes the slot numbering: index 0, 1 and 2 select imageView0, imageView1
        // and imageView2 when showImg loads a picked file.
        imageView_list.add(imageView0);
        imageView_list.add(imageView1);
        imageView_list.add(imageView2);

        // Shared by both time pickers, so each picker opens at the last time chosen in either one,
        // starting from the current time.
        showTime = Calendar.getInstance();

        getHttp();//请求网络数据详细商户信息数据显示
    }

    /**
     * Item 0 prepares an output file and launches the camera with request code 1001; any other
     * choice opens the gallery picker with 1002. Both results arrive in onActivityResult, which
     * fills the slot held in index.
     */
    private void taskPictureDialog() {//选择图片
        final String[] mpArray = {"拍照", "选择相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopMessageActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setSingleChoiceItems(mpArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        File photoFile = createImageFile();
                        //根据版本设置拍照输出路径
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            Uri imageUri = FileProvider.getUriForFile(ShopMessageActivity.this, ProviderUtil.getFileProviderName(ShopMessageActivity.this), photoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }
                        startActivityForResult(intent, 1001);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {//选择相册
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1002);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //图片名称
    private File createImageFile() throws IOException {
        // Names the capture from the current time to the second, inside the album directory. Only
        // a File object is built; the camera app writes the file. picturePath is set here so
        // onActivityResult knows where to find the photo.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "tusousou" + timeStamp + ".jpg";
        File storageDir = PictureUtil.getAlbumDir();
        File file = new File(storageDir, imageFileName);
        picturePath = file.getAbsolutePath();
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the photo sits at the path set by createImageFile, so it is added to the
        // gallery, compressed and shown. On cancel, the prepared file is deleted and the path
        // cleared.
        if (requestCode == 1001) {//拍照
            if (resultCode == RESULT_OK) {
                PictureUtil.galleryAddPic(this, picturePath);
                save();
                showImg();
            } else {
                PictureUtil.deleteTempFile(picturePath);
                picturePath = "";
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {//从相册选择
            try {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // Falls back to the Uri's own path if the media query fails.
                    picturePath = getRealPathFromURI(selectedImage);
                    try {
                        save();
                        showImg();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                            "从相册获取图片失败", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));//Snackbar的背景色
                    snackbar.show();
                    picturePath = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-encodes the current image into a "small_" copy in the album directory, using the bitmap
     * from PictureUtil.getSmallBitmap. The copy is written at JPEG quality 100, so any size
     * reduction comes from what getSmallBitmap returns.
     */
    private void save() {
        //对照片的处理，压缩
        if (picturePath != null) {
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(picturePath);//路径转换文件
                Bitmap bitmap = PictureUtil.getSmallBitmap(picturePath);
                File smallFile = new File(PictureUtil.getAlbumDir(), "small_" + file.getName());
                // picturePath is switched to the small copy after it is written, so showImg and
                // upload use the "small_" file. If decoding or writing fails, the path stays on the
                // original.
                fileOutputStream = new FileOutputStream(smallFile);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {//100%质量
                    picturePath = smallFile.getAbsolutePath();//赋值成压缩后图片路径
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                        "图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));//Snackbar的背景色
                snackbar.show();
            } finally {
                // Closing in finally releases the stream whether compress succeeded, returned
                // false or threw.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                    "请重新选择图片", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));//Snackbar的背景色
            snackbar.show();
        }
    }

    /**
     * Loads the current file into the view for the selected slot and records it in imageView_path
     * under that slot, replacing any earlier pick there. A null path leaves both untouched.
     */
    private void showImg() {
        if (picturePath == null) {
            return;
        }
        Glide.with(ShopMessageActivity.this).load("file://" + picturePath).into(imageView_list.get(index));
        imageView_path.put(index, picturePath);
    }

    //获取要上传文件的绝对路径
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return uri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //选择时间
    private void showTimePickerDialog(final int flag) {
        //直接创建一个TimePickerDialog对话框实例，并将它显示出来
        new TimePickerDialog(ShopMessageActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Writes the choice into the shared calendar, then formats it as 24-hour HH:mm;
                // flag 1 targets the opening time and any other value the closing time. Example:
                // hour 9, minute 5 shows "09:05".
                showTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                showTime.set(Calendar.MINUTE, minute);
                if (flag == 1) {
                    tv_stime1.setText(DateFormat.format("HH:mm", showTime));
                } else {
                    tv_etime1.setText(DateFormat.format("HH:mm", showTime));
                }
            }
        }, showTime.get(Calendar.HOUR_OF_DAY), showTime.get(Calendar.MINUTE), true).show();
    }

    /**
     * Shows a loading dialog that a touch outside cannot close, then starts upload with a Handler
     * created here. Called from the commit click, that Handler belongs to the main thread, so the
     * upload callbacks' messages are handled there. A what of 0 carries the response body; any
     * other value means failure.
     */
    @SuppressLint("HandlerLeak")
    public void companyAuthentication() {
        shapeLoadingDialog = new ShapeLoadingDialog(ShopMessageActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        this.upload(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    shapeLoadingDialog.dismiss();
                    String responseStr = msg.obj.toString();
                    Gson gson = new Gson();
                    try {
                        BackRespondBean backRespondBean = gson.fromJson(responseStr, BackRespondBean.class);
                        // Code "0000" marks success: photo state is cleared and the screen closes.
                        // Any other code shows the server's msg and keeps the form for another
                        // try.
                        if (backRespondBean.getCode().equals("0000")) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                    "提交成功", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                            snackbar.show();
                            picturePath = "";//重置
                            imageView_path.clear();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                    backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "提交失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    }
                } else {
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                            "提交失败", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Builds the form fields, then picks one of four branches by how many slots have new photos. A
     * replaced slot is sent as a file under its field name with an empty text value; an untouched
     * slot sends its server path. Example: only the logo replaced gives logoUrl "", the file under
     * "logoUrl", and picture1 and picture2 as fetched.
     */
    public void upload(final Handler mHandler) {
        // Progress is ignored. Success and timeout become messages for the Handler, so the UI is
        // changed only where that Handler runs.
        MultiUpload.IuploadProgress iuploadProgress = new MultiUpload.IuploadProgress() {
            @Override
            public void uploadProgress(int progress) {

            }

            @Override
            public void uploadSuccess(String responseStr) {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = responseStr;
                mHandler.sendMessage(message);
            }

            @Override
            public void connectTimeOut() {
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        };
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // userId comes from the app's private preferences; an absent value is sent as an empty
        // string.
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        paramList.add(new BasicNameValuePair("userId", preferences.getString("userId", "")));//返回用户id
        paramList.add(new BasicNameValuePair("name", et_shopname.getText().toString()));
        paramList.add(new BasicNameValuePair("phone", et_contactnum.getText().toString()));
        paramList.add(new BasicNameValuePair("address", tv_address1.getText().toString()));
        paramList.add(new BasicNameValuePair("longitude", longitude));
        paramList.add(new BasicNameValuePair("latitude", latitude));
        // Sent as start-end, e.g. "08:00-22:00", the same form that getHttp splits at its first
        // '-'.
        paramList.add(new BasicNameValuePair("shopHours", tv_stime1.getText() + "-" + tv_etime1.getText()));
        paramList.add(new BasicNameValuePair("firstType", typeid1));
        paramList.add(new BasicNameValuePair("secondType", typeid2));
        // City precedence: the name from the fetched profile, then the manually selected city in
        // MainActivity, then the located city, then a fixed default name.
        if (cityName.equals("")) {
            if (!MainActivity.cityName_select.equals("")) {//手动选区城市不为空
                paramList.add(new BasicNameValuePair("cityName", MainActivity.cityName_select));//传手动选取城市
            } else if (MainActivity.cityName_location != null && !MainActivity.cityName_location.equals("")) {
                paramList.add(new BasicNameValuePair("cityName", MainActivity.cityName_location));//传定位获取城市
            } else {
                paramList.add(new BasicNameValuePair("cityName", "哈尔滨市"));//默认传哈尔滨市
            }
        } else {
            paramList.add(new BasicNameValuePair("cityName", cityName));//后台返回城市名字
        }
        //商户图片用法：原有图片数量imageView_path.size(),替换选择的index
        if (imageView_path.size() == 0) {//所选照片为空
            //要把原有图片地址添加
            paramList.add(new BasicNameValuePair("logoUrl", logo));
            paramList.add(new BasicNameValuePair("picture1", picture1));
            paramList.add(new BasicNameValuePair("picture2", picture2));
            MultiUpload multiUploadUtils = new MultiUpload("https://www.merchant-portal.example/app/api/rest/1.0/merchant/saveApp", iuploadProgress);
            multiUploadUtils.upload(paramList, null);
        } else if (imageView_path.size() == 1) {//补全一张照片
            HashMap<File, String> fileMap = new HashMap<>();
            if (imageView_path.get(0) != null) {
                fileMap.put(new File(imageView_path.get(0)), "logoUrl");
                paramList.add(new BasicNameValuePair("logoUrl", ""));
                paramList.add(new BasicNameValuePair("picture1", picture1));
                paramList.add(new BasicNameValuePair("picture2", picture2));
            } else if (imageView_path.get(1) != null) {
                paramList.add(new BasicNameValuePair("logoUrl", logo));
                paramList.add(new BasicNameValuePair("picture1", ""));
                paramList.add(new BasicNameValuePair("picture2", picture2));
                fileMap.put(new File(imageView_path.get(1)), "picture1");
            } else {
                paramList.add(new BasicNameValuePair("logoUrl", logo));
                paramList.add(new BasicNameValuePair("picture1", picture1));
                paramList.add(new BasicNameValuePair("picture2", ""));
                fileMap.put(new File(imageView_path.get(2)), "picture2");
            }
            MultiUpload multiUploadUtils = new MultiUpload("https://www.merchant-portal.example/app/api/rest/1.0/merchant/saveApp", iuploadProgress);
            multiUploadUtils.upload(paramList, fileMap);
        } else if (imageView_path.size() == 2) {
            HashMap<File, String> fileMap = new HashMap<>();
            // With two new photos, the slot whose key is absent keeps its server path and the
            // other two are uploaded as files.
            if (imageView_path.get(0) == null) {
                paramList.add(new BasicNameValuePair("logoUrl", logo));
                paramList.add(new BasicNameValuePair("picture1", ""));
                paramList.add(new BasicNameValuePair("picture2", ""));
                fileMap.put(new File(imageView_path.get(1)), "picture1");
                fileMap.put(new File(imageView_path.get(2)), "picture2");
            } else if (imageView_path.get(1) == null) {
                paramList.add(new BasicNameValuePair("logoUrl", ""));
                paramList.add(new BasicNameValuePair("picture1", picture1));
                paramList.add(new BasicNameValuePair("picture2", ""));
                fileMap.put(new File(imageView_path.get(0)), "logoUrl");
                fileMap.put(new File(imageView_path.get(2)), "picture2");
            } else if (imageView_path.get(2) == null) {
                paramList.add(new BasicNameValuePair("logoUrl", ""));
                paramList.add(new BasicNameValuePair("picture1", ""));
                paramList.add(new BasicNameValuePair("picture2", picture2));
                fileMap.put(new File(imageView_path.get(0)), "logoUrl");
                fileMap.put(new File(imageView_path.get(1)), "picture1");
            }
            MultiUpload multiUploadUtils = new MultiUpload("https://www.merchant-portal.example/app/api/rest/1.0/merchant/saveApp", iuploadProgress);
            multiUploadUtils.upload(paramList, fileMap);
        } else {//3张照片，正常提交
            paramList.add(new BasicNameValuePair("logoUrl", ""));
            paramList.add(new BasicNameValuePair("picture1", ""));
            paramList.add(new BasicNameValuePair("picture2", ""));
            HashMap<File, String> fileMap = new HashMap<>();
            fileMap.put(new File(imageView_path.get(0)), "logoUrl");
            fileMap.put(new File(imageView_path.get(1)), "picture1");
            fileMap.put(new File(imageView_path.get(2)), "picture2");
            MultiUpload multiUploadUtils = new MultiUpload("https://www.merchant-portal.example/app/api/rest/1.0/merchant/saveApp", iuploadProgress);
            multiUploadUtils.upload(paramList, fileMap);
        }
    }

    /**
     * Fetches the saved profile by posting appkey and a JSON params string holding userId to the
     * merMessage endpoint. Only fields the server returns non-empty overwrite the form, so blank
     * values leave the views as they were.
     */
    private void getHttp() {
        shapeLoadingDialog = new ShapeLoadingDialog(ShopMessageActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so this value is set for the whole process, not just this
        // request. cacheTime 0 asks for no cached response, so edits submitted earlier are fetched
        // fresh.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        goUserIdBean.setUserId(preferences.getString("userId", ""));//返回用户id
        Gson gson = new Gson();
        String gsonString = gson.toJson(goUserIdBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", gsonString);
        kjh.post(Constant.getServiceUrl().concat("/merchant/merMessage"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                shapeLoadingDialog.dismiss();
                try {
                    // Escapes each '%' not followed by two hex digits, so URLDecoder does not
                    // throw on it. For example, "100%" becomes "100%25" and decodes back to
                    // "100%".
                    String s = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String ss = URLDecoder.decode(s, "utf-8");
                    // The envelope is parsed first for code and msg. Only on "0000" is the data
                    // member parsed again, from the same decoded text, as the profile.
                    BackRespondBean backRespondBean = gson.fromJson(ss, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(ss);
                            BackShopMessageBean shopMessageBean = gson.fromJson(jsonObject.getString("data"), BackShopMessageBean.class);
                            if (!shopMessageBean.getName().equals("")) {
                                et_shopname.setText("" + shopMessageBean.getName());
                            }
                            if (!shopMessageBean.getPhone().equals("")) {
                                et_contactnum.setText("" + shopMessageBean.getPhone());
                            }
                            if (!shopMessageBean.getAddress().equals("")) {
                                tv_address1.setText("" + shopMessageBean.getAddress());
                                // Coordinates are kept in the static fields, so upload resends
                                // them when the address is not changed.
                                longitude = shopMessageBean.getLng();
                                latitude = shopMessageBean.getLat();
                            }
                            if (!shopMessageBean.getShopTime().equals("")) {
                                // Splits at the first '-': "08:00-22:00" yields "08:00" and
                                // "22:00".
                                tv_stime1.setText(shopMessageBean.getShopTime().substring(0, shopMessageBean.getShopTime().indexOf("-")));
                                tv_etime1.setText(shopMessageBean.getShopTime().substring(shopMessageBean.getShopTime().indexOf("-") + 1, shopMessageBean.getShopTime().length()));
                            }
                            if (!shopMessageBean.getFirstTypeName().equals("")) {
                                tv_type1.setText("" + shopMessageBean.getFirstTypeName());
                                typeid1 = shopMessageBean.getFirstType();
                            }
                            if (!shopMessageBean.getSecondTypeName().equals("")) {
                                tv_type2.setText("" + shopMessageBean.getSecondTypeName());
                                typeid2 = shopMessageBean.getSecondType();
                            }
                            if (!shopMessageBean.getLogoUrl().equals("")) {//合理照片占位
                                logo = shopMessageBean.getLogoUrl();
                                Glide.with(ShopMessageActivity.this).load("https://www.merchant-portal.example" + logo).placeholder(R.mipmap.shoppicture).into(imageView0);
                            }
                            if (!shopMessageBean.getPicture().equals("")) {
                                // The two picture paths come joined by ';' and are split at the
                                // first one: "a.jpg;b.jpg" gives picture1 "a.jpg" and picture2
                                // "b.jpg". Each is prefixed with the server's base address only
                                // for display.
                                picture1 = shopMessageBean.getPicture().substring(0, shopMessageBean.getPicture().indexOf(";"));
                                picture2 = shopMessageBean.getPicture().substring(shopMessageBean.getPicture().indexOf(";") + 1, shopMessageBean.getPicture().length());
                                Glide.with(ShopMessageActivity.this).load("https://www.merchant-portal.example" + picture1).placeholder(R.mipmap.shoppicture).into(imageView1);
                                Glide.with(ShopMessageActivity.this).load("https://www.merchant-portal.example" + picture2).placeholder(R.mipmap.shoppicture).into(imageView2);
                            }
                            // These lists feed mpDialog1 and mpDialog2; before this response
                            // arrives, both dialogs open with no rows.
                            typeLists1 = shopMessageBean.getFirstTypeList();
                            typeLists2 = shopMessageBean.getSecondTypeList();
                            cityName = shopMessageBean.getCityName();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                snackbar.show();
            }
        });
    }

    /*
    分类选择弹窗
     */
    private void mpDialog1() {
        String[] mpArrayName;
        final String[] mpArrayId;
        // Builds parallel name and id arrays, so the tapped position maps straight to the id
        // stored in typeid1.
        mpArrayName = new String[typeLists1.size()];
        mpArrayId = new String[typeLists1.size()];
        for (int i = 0; i < typeLists1.size(); i++) {
            mpArrayName[i] = typeLists1.get(i).getName();
            mpArrayId[i] = typeLists1.get(i).getId();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopMessageActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        // Row 0 is only highlighted. Nothing is stored until the user taps a row; a tap stores
        // that row's name and id and closes the dialog.
        builder.setSingleChoiceItems(mpArrayName, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_type1.setText(mpArrayName[which]);
                typeid1 = mpArrayId[which];
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /*
   类型选择弹窗
    */
    private void mpDialog2() {
        String[] mpArrayName;
        final String[] mpArrayId;
        // Works like mpDialog1, but reads the second list and writes tv_type2 and typeid2.
        mpArrayName = new String[typeLists2.size()];
        mpArrayId = new String[typeLists2.size()];
        for (int i = 0; i < typeLists2.size(); i++) {
            mpArrayName[i] = typeLists2.get(i).getName();
            mpArrayId[i] = typeLists2.get(i).getId();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopMessageActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setSingleChoiceItems(mpArrayName, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_type2.setText(mpArrayName[which]);
                typeid2 = mpArrayId[which];
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Clears the toolbar's own title, writes the heading into a separate TextView, and enables the
     * up arrow that onOptionsItemSelected handles.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("店铺信息");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds one always-visible item with id 100, which case 100 in onOptionsItemSelected matches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //设置菜单显示内容
        menu.add(0, 100, 0, "查看").setTitle("查看").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes this screen; item 100 opens ShopIntelligenceActivity on top of
            // it.
            case android.R.id.home:
                finish();
                break;
            case 100://查看商户信息
                startActivity(new Intent(ShopMessageActivity.this, ShopIntelligenceActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Photo rows set their slot and then open the picker once permissions allow. Other rows open
     * the map screen, the time pickers or the category dialogs, and the button validates and
     * submits.
     */
    public class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll1:
                    // From API 23 on, storage write and then camera are checked in turn. If either
                    // is missing, the full set is requested and the picker is not opened, so the
                    // user taps again after granting.
                    index = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0运行时权限,进行读写权限动态请求处理
                        int permission = ActivityCompat.checkSelfPermission(ShopMessageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ShopMessageActivity.this, PERMISSIONS_STORAGE, 1);
                        } else {
                            int permission2 = ActivityCompat.checkSelfPermission(ShopMessageActivity.this, Manifest.permission.CAMERA);
                            if (permission2 != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ShopMessageActivity.this, PERMISSIONS_STORAGE, 1);
                            } else {//正常拍照上传
                                taskPictureDialog();
                            }
                        }
                    } else {//正常拍照上传
                        taskPictureDialog();
                    }
                    break;
                case R.id.ll2:
                    index = 1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0运行时权限,进行读写权限动态请求处理
                        int permission = ActivityCompat.checkSelfPermission(ShopMessageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ShopMessageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Write storage and camera are checked on this slot, and the request
                            // asks for everything in PERMISSIONS_STORAGE.
                            ActivityCompat.requestPermissions(ShopMessageActivity.this, PERMISSIONS_STORAGE, 1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                    "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                            snackbar.show();
                        } else {//正常拍照上传
                            taskPictureDialog();
                        }
                    } else {//正常拍照上传
                        taskPictureDialog();
                    }
                    break;
                case R.id.ll3:
                    index = 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0运行时权限,进行读写权限动态请求处理
                        int permission = ActivityCompat.checkSelfPermission(ShopMessageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ShopMessageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ShopMessageActivity.this, PERMISSIONS_STORAGE, 1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                    "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                            snackbar.show();
                        } else {//正常拍照上传
                            taskPictureDialog();
                        }
                    } else {//正常拍照上传
                        taskPictureDialog();
                    }
                    break;
                case R.id.ll4:
                    Intent intent = new Intent();
                    intent.setClass(ShopMessageActivity.this, MapLocationActivity.class);
                    intent.putExtra("mapLocation", 14);
                    startActivity(intent);
                    break;
                case R.id.ll5:
                    showTimePickerDialog(1);
                    break;
                case R.id.ll6:
                    showTimePickerDialog(2);
                    break;
                case R.id.ll7:
                    mpDialog1();
                    break;
                case R.id.ll8:
                    mpDialog2();
                    break;
                case R.id.btn_commit:
                    try {
                        // On a parse failure, startDate and endDate keep their previous values.
                        // The empty-text checks below run before they are compared.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        startDate = sdf.parse(tv_stime1.getText().toString());
                        endDate = sdf.parse(tv_etime1.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Checks run in order and stop at the first failure, so one message shows at a
                    // time and upload starts only when all pass.
                    if (et_shopname.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请填写商户名称", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (!et_contactnum.getText().toString().matches(telRegex)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "填写正确的手机号", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (tv_address1.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请选择商户地址", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (tv_stime1.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请填写开始营业时间", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (tv_etime1.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请填写结束营业时间", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (startDate.after(endDate)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "开业时间应早于打烊时间", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (tv_type1.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请选择分类类别", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (tv_type2.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请选择活动类别", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else if (imageView_path.size() < 3 && logo.equals("") && picture1.equals("") && picture2.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_message),
                                "请补全照片", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMessageActivity.this, R.color.snackbarcolor));//Snackbar的背景色
                        snackbar.show();
                    } else {
                        //向后台提交数据
                        companyAuthentication();
                    }
                    break;
            }

        }
    }
}
