/*
 * Lets the user add a new shop product or edit an existing one: it collects the fields and one
 * picture, and submits them as a multipart upload. onStart reloads the user's category list into
 * spinnerList each time the screen starts. onResume switches to modify mode whenever the static
 * productId is non-empty, and fetches that product into the fields. A picture comes from the
 * camera (request 1001) or the gallery (request 1002). save() recompresses it into a "small_"
 * copy, and showImg() displays it and records its path under the current index. The save, publish
 * and modify buttons validate the fields in a fixed order, then call saveorput with an isShelf
 * value. saveorput uploads through MultiUpload, and the reply comes back through a Handler that
 * shows the result.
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
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackFindGoodsBean;
import com.garrono.tusousou.bean.BackProductInfoBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoProductIdBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.GoodsKindList;
import com.garrono.tusousou.utils.CashierInputFilter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class ShopGoodsActivity extends MyBaseActivity {

    private EditText et_goodname, et_price, et_number, et_goodsSpec, et_describe;
    private TextView tv_typemanage, tv_type;
    private ImageView iv_picture1;
    private Button btn_baocun, btn_fabu, btn_modify;
    /**
     * Requested as one set whenever either the storage-write or the camera permission is missing,
     * with request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Only ever set to 0 in this class, matching the single view in imageView_list; showImg and
     * getHttp use it to pick the target view.
     */
    private int index = 0;//选择的图片view索引
    /**
     * Empty means no new picture is chosen. The save and publish checks require it to be
     * non-empty, and upload uses it to decide between sending a file and sending newPicturePath.
     */
    private String picturePath = "";//图片的SD卡路径
    private List<ImageView> imageView_list = new ArrayList<>();//页面中的图片显示控件
    /**
     * upload reads key 0 to find the file to send. It is cleared when a different product is
     * loaded and after a successful submit.
     */
    private Map<Integer, String> imageView_path = new HashMap<>();//存放获取到的图片地址
    /**
     * Static, so it is shared by every instance and visible to other classes. A non-empty value
     * puts the screen in modify mode and is sent as the productId form field; onDestroy and a
     * successful submit reset it to empty.
     */
    public static String productId = "";
    /**
     * Replaced by each find() and saveorput() call, so their callbacks dismiss whichever dialog
     * was created most recently.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Replaced only when the server returns a non-empty list; otherwise it keeps its previous
     * contents, which is an empty list on a fresh instance.
     */
    private List<GoodsKindList> spinnerList = new ArrayList<>();//类别列表
    /**
     * Set either by the category dialog or by getHttp, and sent as productType.
     */
    private String typeid = "";//类别编号
    /**
     * Sent as productTypeName. The button checks test this field rather than typeid to decide
     * whether a category is chosen.
     */
    private String typename = "";//类别名称

    /**
     * Server-relative picture path filled in by getHttp. upload sends it as pictureUrl when no new
     * picture was picked, and the modify check accepts it in place of picturePath.
     */
    private String newPicturePath = "";//修改时图片地址
    /**
     * Set to false in onActivityResult, which runs before onResume. This stops getHttp from
     * reloading the product and overwriting edits after the camera or gallery returns. onResume
     * sets it back to true, so only the resume right after a picture result skips the fetch.
     */
    private boolean flag1 = true;//是否需要查询商品信息（从选图返回后不再查询）
    /**
     * The product last fetched into the fields. Coming back from category management or the
     * goods library with the same productId keeps the unsaved edits.
     */
    private String loadedProductId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initToolbar and ininView, because both look up views by
        // id and would get null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_goods);
        // Adds this instance to the shared activity list held by PublicWay.
        PublicWay.activityList.add(this);
        initToolbar();
        ininView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so categories added in the
        // category-management screen appear after returning here.
        find();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty productId means modify mode: only the modify button is shown. The fetch runs
        // only when the product differs from the one already loaded. For example, loadedProductId
        // "" and productId "42" triggers a fetch, while "42" and "42" keeps the current edits.
        if (!productId.equals("")){
            btn_baocun.setVisibility(View.GONE);
            btn_fabu.setVisibility(View.GONE);
            btn_modify.setVisibility(View.VISIBLE);
            if (flag1 && !productId.equals(loadedProductId)){
                loadedProductId = productId;
                // Drops any picture chosen for the previously loaded product, so it cannot be
                // uploaded with the newly fetched one.
                picturePath = "";
                imageView_path.clear();
                getHttp(productId);
            }
        }
        flag1 = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static id so that a later instance opens in add mode unless productId is set
        // again.
        productId = "";
    }

    private void ininView() {
        et_goodname = (EditText) findViewById(R.id.et_goodname);
        et_price = (EditText) findViewById(R.id.et_price);
        // These are static fields of CashierInputFilter, assigned before the filter is attached to
        // the price box; the line comments give their meaning.
        CashierInputFilter.MAX_VALUE = Integer.MAX_VALUE; //限制的最大值
        CashierInputFilter.POINTER_LENGTH = 2; //小数点后保留的位数
        et_price.setFilters(new InputFilter[]{new CashierInputFilter()});
        et_number = (EditText) findViewById(R.id.et_number);
        et_goodsSpec = (EditText) findViewById(R.id.et_goodsSpec);
        et_describe = (EditText) findViewById(R.id.et_describe);
        tv_typemanage = (TextView) findViewById(R.id.tv_typemanage);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
        btn_baocun = (Button) findViewById(R.id.btn_baocun);
        btn_fabu = (Button) findViewById(R.id.btn_fabu);
        btn_modify = (Button) findViewById(R.id.btn_modify);
        // One listener serves all six clickable views and dispatches on the view id in MyClick.
        MyClick myClick = new MyClick();
        tv_typemanage.setOnClickListener(myClick);
        tv_type.setOnClickListener(myClick);
        iv_picture1.setOnClickListener(myClick);
        btn_baocun.setOnClickListener(myClick);
        btn_fabu.setOnClickListener(myClick);
        btn_modify.setOnClickListener(myClick);


        // Position 0 of this list is the only picture view, which is what index 0 refers to.
        imageView_list.add(iv_picture1);
    }

    /**
     * 选择类别的Dialog
     */
    private void mpDialog() {
        // Builds parallel arrays so that the tapped position maps a shown name to its id. For
        // example, a list holding one entry with id "3" and type "Fruit" gives tap 0 → typeid "3",
        // typename "Fruit". MyClick calls this only when spinnerList is non-empty.
        final String[] mpArrayName = new String[spinnerList.size()];
        final String[] mpArrayId = new String[spinnerList.size()];
        for (int i = 0; i < spinnerList.size(); i++) {
            mpArrayName[i] = spinnerList.get(i).getProductTpye();
            mpArrayId[i] = spinnerList.get(i).getId();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ShopGoodsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);

        // Item 0 is shown as pre-checked, but nothing is assigned until the user taps an item.
        builder.setSingleChoiceItems(mpArrayName, 0, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                tv_type.setText(mpArrayName[which]);
                typename = mpArrayName[which];
                typeid = mpArrayId[which];
                dialog.dismiss();
            }

        });

        builder.show();

    }

    /**
     * 选择拍照的Dialog
     */
    private void taskPictureDialog() {
        // Item 0 opens the camera and item 1 opens the gallery, matching the which check below.
        String[] stringItems = {"拍照", "选择相册"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(ShopGoodsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);

        builder.setSingleChoiceItems(stringItems, 0, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // createImageFile also sets picturePath as a side effect, so
                        // onActivityResult knows where the camera wrote the photo.
                        File photoFile = createImageFile();
                        // Continue only if the File was successfully created
                        if (Build.VERSION.SDK_INT <= 23) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        } else {
                            // 设置FileProvider对应的Uri
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ShopGoodsActivity.this, ProviderUtil.getFileProviderName(ShopGoodsActivity.this), photoFile));
                        }
                        // Request code 1001 is what onActivityResult matches for camera results.
                        startActivityForResult(takePictureIntent, 1001);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // 跳转到系统的图库获取图片
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1002 is what onActivityResult matches for gallery results.
                    startActivityForResult(intent, 1002);
                }
                dialog.dismiss();
            }

        });

        builder.show();

    }

    /**
     * 创建图片存放路径
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is built from a timestamp with one-second resolution, with a fixed prefix and a
        // .jpg extension.
        String imageFileName = "tusousou" + timeStamp + ".jpg";
        // The file goes into the album directory given by PictureUtil; the same directory later
        // receives the "small_" copy.
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        picturePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any request code, including cancelled results, so the next onResume skips
        // the product reload.
        flag1 = false;

        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Order matters. The original photo is registered with the gallery first; save()
                // then swaps picturePath to the compressed copy, and showImg displays and records
                // that copy.
                PictureUtil.galleryAddPic(this, picturePath);
                save();
                showImg();
            } else {
                // On cancel, the temporary file prepared by createImageFile is deleted, and
                // picturePath is cleared so the checks treat the picture as absent.
                PictureUtil.deleteTempFile(picturePath);
                picturePath = "";
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    // 从相册返回的数据
                    Uri uri = data.getData();
                    if (uri != null) {
                        /**
                         * 当选择的图片不为空的话，在获取到图片的途径
                         */
                        picturePath = getRealPathFromURI(uri);
                        try {
                            // Same save-then-show order as the camera branch; an exception here
                            // leaves the raw path in picturePath without displaying it.
                            save();
                            showImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The gallery returned no Uri, so no picture is taken and picturePath is
                        // cleared.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "从相册获取图片失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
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
     * 图片的保存
     */
    private void save() {
        // Writes a recompressed copy named "small_" plus the original name into the album
        // directory. For example, a path ending in tusousou_x.jpg becomes one ending in
        // small_tusousou_x.jpg. picturePath moves to the copy only when compress reports success.
        if (picturePath != null) {
            try {
                File originFile = new File(picturePath);
                // Any reduction in size comes from getSmallBitmap; the compress call below uses
                // quality 100.
                Bitmap bitmap = PictureUtil.getSmallBitmap(picturePath);
                File outPutFile = new File(PictureUtil.getAlbumDir(), "small_" + originFile.getName());
                FileOutputStream out = new FileOutputStream(outPutFile);
                boolean written;
                try {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    // Closing in finally releases the stream even when compress throws.
                    out.close();
                }
                if (written) {
                    picturePath = outPutFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请重新选择图片", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
            snackbar.show();
            picturePath = "";
        }
    }

    /**
     * 将选择的图片显示出来
     */
    private void showImg() {
        Glide.with(this).load("file://" + picturePath).into(imageView_list.get(index));
        imageView_path.put(index, picturePath);
    }

    /**
     * Reads the MediaStore DATA column for the Uri. Any exception falls back to the Uri's own
     * path: a null cursor, a missing column, or an empty result where moveToFirst fails and
     * getString throws. The finally block closes the cursor on every path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询用户类别
     */
    private void find() {
        // A blocking loading dialog that cannot be dismissed by tapping outside; both callbacks
        // dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field of HttpConfig, so this assignment applies beyond this request.
        // cacheTime 0 keeps the list from being served from cache.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        // The user id comes from the "TUSOUSOU" preferences, and an empty string is sent when none
        // is stored.
        goUserIdBean.setUserId(sharedPreferences.getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        // The request body is the app key plus the bean serialized to JSON under "params".
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);

        kjh.post(Constant.getServiceUrl().concat("/user/findProTypeApp"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Any % not followed by two hex digits is escaped to %25 so that
                    // URLDecoder.decode does not throw. For example, "50%off%20" becomes
                    // "50%25off%20" and decodes to "50%off ". The decoder also turns every + into
                    // a space.
                    String json = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    json = URLDecoder.decode(json, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // Code "0000" means success. The "data" member is then read as a string from a
                    // JSONObject and parsed again into BackFindGoodsBean.
                    if (backRespondBean.getCode().equals("0000")) {
                        //返回正常
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            BackFindGoodsBean backFindGoodsBean = gson.fromJson(jsonObject.getString("data"), BackFindGoodsBean.class);
                            // The list is replaced only when the server returns a non-null,
                            // non-empty list.
                            if (backFindGoodsBean.getTypeList() != null && backFindGoodsBean.getTypeList().size() != 0 && !backFindGoodsBean.getTypeList().equals("[]")) {
                                spinnerList = backFindGoodsBean.getTypeList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                // Transport failure: the dialog is closed and spinnerList keeps whatever it held
                // before.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 添加或修改商品
     */
    @SuppressLint("HandlerLeak")
    private void saveorput(String isShelf) {
        // Shows the loading dialog for the whole upload; handleMessage dismisses it for both
        // outcomes.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // The Handler is built with the no-argument constructor on the UI thread, so it is bound
        // to that thread's Looper and handleMessage can update views.
        upload(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries the server reply text in obj; any other value, including the 1
                // sent on connect timeout, is treated as failure.
                if (msg.what == 0) {
                    shapeLoadingDialog.dismiss();
                    //成功
                    String backJson = msg.obj.toString();
                    Gson gson = new Gson();
                    try {
                        BackRespondBean backRespondBean = gson.fromJson(backJson, BackRespondBean.class);
                        if (backRespondBean.getCode().equals("0000")) {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "提交成功", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                            snackbar.show();

                            //清空信息
                            picturePath = "";
                            imageView_path.clear();
                            // In modify mode a successful submit closes the screen. This check
                            // runs before productId is cleared on the next line, which the test
                            // depends on.
                            if (!productId.equals("")) {
                                finish();
                            }
                            productId = "";

                        } else {
                            // The server answered with a non-"0000" code, and its own message is
                            // shown.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "提交失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } else {
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "提交失败", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        }, isShelf);
    }

    /**
     * 上传所有信息
     */
    public void upload(final Handler mHandler, final String isShelf) {
        // Forwards upload outcomes to mHandler as messages. Progress updates are ignored.
        final MultiUpload.IuploadProgress progressListener = new MultiUpload.IuploadProgress() {

            @Override
            public void uploadProgress(int percent) {
            }

            @Override
            public void uploadSuccess(String backJson) {
                // 上传成功
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = backJson;
                mHandler.sendMessage(msg);
            }

            @Override
            public void connectTimeOut() {
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

        };
        // Text form fields sent with every upload. productId is empty when adding a new product.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();//文字参数
        SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        params.add(new BasicNameValuePair("userId", sharedPreferences.getString("userId", "")));//用户id
        params.add(new BasicNameValuePair("productId", productId));//商品id
        params.add(new BasicNameValuePair("productName", et_goodname.getText().toString()));//商品名称
        params.add(new BasicNameValuePair("productPrice", et_price.getText().toString()));//商品单价
        params.add(new BasicNameValuePair("productNum", et_number.getText().toString()));//商品数量
        params.add(new BasicNameValuePair("productSpec", et_goodsSpec.getText().toString()));//商品规格
        params.add(new BasicNameValuePair("productType", typeid));//商品类别
        params.add(new BasicNameValuePair("productTypeName", typename));//商品类别名称
        params.add(new BasicNameValuePair("describe", et_describe.getText().toString()));//商品具体描述
        params.add(new BasicNameValuePair("isShelf", isShelf));//是否上架
        // With no new picture, the server-relative newPicturePath is sent as pictureUrl and no
        // file is attached. The save and publish checks require picturePath to be non-empty, so
        // only the modify button can reach this branch.
        if (picturePath.equals("")){
            params.add(new BasicNameValuePair("pictureUrl", newPicturePath));
            MultiUpload multi_uploader = new MultiUpload("https://www.shop.example/shop/api/rest/1.0/user/publishPro2", progressListener);
            multi_uploader.upload(params, null);
        }else{
            HashMap<File, String> files = new HashMap<>();//图片文件
            // Attaches the file that showImg recorded under key 0, using the form field name
            // "picture".
            files.put(new File(imageView_path.get(0)), "picture");
            MultiUpload multi_uploader = new MultiUpload("https://www.shop.example/shop/api/rest/1.0/user/publishPro2", progressListener);
            multi_uploader.upload(params, files);
        }
    }

    /**
     * 修改商品时的查询
     */
    private void getHttp(String productId) {
        // Same request setup as find(): shared static timeout, no caching, app key plus JSON
        // params. Unlike find(), no loading dialog is shown.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams httpParams = new HttpParams();
        GoProductIdBean goProductIdBean = new GoProductIdBean();
        goProductIdBean.setProductInfoId(productId);
        final Gson gson = new Gson();
        String json = gson.toJson(goProductIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);
        kjh.post(Constant.getServiceUrl().concat("/user/selProductInfo"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Same percent-escaping and decoding as in find() before the reply is parsed.
                    String json = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    json = URLDecoder.decode(json, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        //返回正常
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            BackProductInfoBean backProductInfoBean = gson.fromJson(jsonObject.getString("data"), BackProductInfoBean.class);
                            et_goodname.setText(backProductInfoBean.getProductInfo().getProductName());
                            et_price.setText(backProductInfoBean.getProductInfo().getProductPrice());
                            et_number.setText(backProductInfoBean.getProductInfo().getProductNum());
                            et_goodsSpec.setText(backProductInfoBean.getProductInfo().getProductSpec());
                            // typeid and typename are filled from the product, so the button
                            // checks pass without reopening the category dialog.
                            typeid = backProductInfoBean.getProductInfo().getProductType();
                            tv_type.setText(backProductInfoBean.getProductInfo().getProductTypeName());
                            typename = backProductInfoBean.getProductInfo().getProductTypeName();
                            // The description box is written only for a non-empty value; otherwise
                            // it keeps its current text.
                            if (backProductInfoBean.getProductInfo().getProductDesc() != null && !"".equals(backProductInfoBean.getProductInfo().getProductDesc())) {
                                et_describe.setText(backProductInfoBean.getProductInfo().getProductDesc());//商品具体描述
                            }
                            // Stored so that a modify without a new picture resends this path. A
                            // non-empty value is loaded with the site host prepended, and a
                            // placeholder is shown while it loads.
                            newPicturePath = backProductInfoBean.getProductInfo().getPicture();//图片的路径
                           if (!newPicturePath.equals("")){
                              Glide.with(ShopGoodsActivity.this).load("https://www.shop.example" + newPicturePath).placeholder(R.drawable.edittext_bg).into(imageView_list.get(index));//显示网络图片
                           }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // On a transport failure the fields keep their current contents.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked because the visible title is the separate
        // toolbar_title TextView.
        myToolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("商品管理");
        myToolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(myToolbar);
        // Enables the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 100 is matched in onOptionsItemSelected and always shown in the action bar.
        menu.add(Menu.NONE, 100, 0, "商品库").setTitle("商品库").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 100:
                // Opens the goods library screen. loadedProductId decides whether the form is
                // refreshed on return.
                Intent intent1 = new Intent(this, ShopGoodsKuActivity.class);
                startActivity(intent1);
                break;
            case android.R.id.home:
                // The Up arrow only finishes this screen.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handling for the category, picture and action views registered in ininView.
     */
    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_typemanage:
                    Intent intent = new Intent();
                    // Opens category management; onStart reloads the category list when this
                    // screen becomes visible again.
                    intent.setClass(ShopGoodsActivity.this, ShopKindsActicity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_type:
                    // With no categories loaded, the selection dialog is not opened, because it
                    // would have no items.
                    if (spinnerList.size() == 0) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请先添加商品类别", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        mpDialog();
                    }
                    break;
                case R.id.iv_picture1:
                    index = 0;//选定第一个图片框
                    // On API 23 and later, the storage-write permission and then the camera
                    // permission are checked. If either is missing, all three are requested and
                    // this tap does not open the picture dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 检验是否已获取存储和相机权限，未获取则申请
                        if (ActivityCompat.checkSelfPermission(ShopGoodsActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ShopGoodsActivity.this, PERMISSIONS_STORAGE, 1);

                        } else if (ActivityCompat.checkSelfPermission(ShopGoodsActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ShopGoodsActivity.this, PERMISSIONS_STORAGE, 1);

                        } else {
                            taskPictureDialog();
                        }
                    } else {
                        taskPictureDialog();
                    }
                    break;

                // Save passes isShelf "2". The checks run in order: name, price, quantity, spec,
                // category, then picture, and only the first failing one is shown.
                case R.id.btn_baocun://保存
                    if (et_goodname.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品名称", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_price.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品单价", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_number.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品数量", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_goodsSpec.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品规格", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (typename.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请选择商品类别", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (picturePath.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品图片", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        saveorput("2");
                    }
                    break;
                // Publish runs the same checks as save but passes isShelf "1".
                case R.id.btn_fabu://发布
                    if (et_goodname.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品名称", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_price.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品单价", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_number.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品数量", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_goodsSpec.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品规格", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (typename.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请选择商品类别", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (picturePath.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品图片", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        saveorput("1");
                    }
                    break;
                // Modify runs the same checks as save, except that the picture check passes when
                // either a new picture or the server picture path is present.
                case R.id.btn_modify://修改
                    if (et_goodname.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品名称", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_price.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品单价", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_number.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品数量", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_goodsSpec.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品规格", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (typename.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请选择商品类别", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (picturePath.equals("") && newPicturePath.equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods), "请添加商品图片", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        // The isShelf value is the static ShopGoodsKuActivity.searchType, turned
                        // into text by concatenation with an empty string.
                        saveorput(ShopGoodsKuActivity.searchType + "");
                    }
                    break;
            }
        }
    }


}
