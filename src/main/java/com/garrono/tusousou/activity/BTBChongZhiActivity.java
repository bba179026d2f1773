/*
 * Shows a bitcoin deposit screen. On start it posts the user id to the recharge-address endpoint,
 * shows the returned firm address as text and as a QR code, and stores that address and an order
 * id in fields. When the user enters an amount and taps submit, the amount is checked against a
 * 0.001 minimum and posted along with the stored address and order id. Both requests follow the
 * same steps: show a loading dialog, put a JSON bean under the "params" form key, then
 * percent-decode and Gson-parse the reply, taking the success path only when the code is "0000".
 * The address can be copied with a copy button or through a long-press popup.
 */
package com.garrono.tusousou.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoBackBTBCzBean;
import com.garrono.tusousou.bean.GoChongZhiDataBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Only the address response writes orderId and commpanyAddress, and the submit request reads them,
 * so a submit made before that response arrives sends them as null.
 */
public class BTBChongZhiActivity extends MyBaseActivity implements View.OnClickListener {
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView tv_confirm_sumbit, tv_company_address;
    private EditText et_input_num;
    private ImageView iv_qrCode;
    private String commpanyAddress, orderId;
    /**
     * Holds the last QR bitmap built by Create2DCode.
     */
    private Bitmap bitmap = null;
    private PopupWindow mPopupWindow;
    private TextView tv_copy_compamyaddress;
    /**
     * Text captured at long-press time and copied later, when the popup button is tapped.
     */
    private String mCopiedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btbchong_zhi);
        // Registers this activity in a shared list kept by PublicWay.
        PublicWay.activityList.add(this);
        initToolbar();   //加载Toolbar
        initview();
        // Must run after initview, because it attaches a long-click listener to
        // tv_company_address, which stays null until initview looks it up. initdata runs last
        // because its callbacks write into these views.
        initPopupWindow();   //长按复制初始化
        initdata();
    }

    private void initview() {
        iv_qrCode = (ImageView) findViewById(R.id.iv_qrCode);
        tv_confirm_sumbit = (TextView) findViewById(R.id.tv_confirm_sumbit);
        tv_company_address = (TextView) findViewById(R.id.tv_company_address);
        et_input_num = (EditText) findViewById(R.id.et_input_num);
        // Limits the keyboard to digits and a decimal point; onClick still guards against text
        // that Float cannot parse.
        et_input_num.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tv_confirm_sumbit.setOnClickListener(this);
        tv_confirm_sumbit.setClickable(true);
        tv_copy_compamyaddress = (TextView) findViewById(R.id.tv_copy_compamyaddress);
        tv_copy_compamyaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the address view shows at that moment, which is empty until the
                // address request succeeds.
                copyText(tv_company_address.getText().toString().trim());
                Toast.makeText(BTBChongZhiActivity.this, "地址信息已复制", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_popup_window, null);
        // The last argument makes the popup focusable, so it takes input while it is shown.
        mPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow外部区域是否可触摸
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable, even one wrapping a null bitmap, is needed on older Android
        // versions for outside touches to dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        Button btn_copy = (Button) contentView.findViewById(R.id.btn_copy); //长按复制
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(mCopiedText);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        tv_company_address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the text at the moment of the long press, so the copy button copies the
                // address shown then.
                mCopiedText = tv_company_address.getText().toString().trim();
                mPopupWindow.showAsDropDown(v);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /*
    * 复制内容到粘贴板
    */
    private void copyText(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is null, and the content replaces the previous clip as plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm_sumbit) {
            String num = et_input_num.getText().toString().trim();
            if (num != null && num.length() > 0) {    //判断输入值
                float inputnum;
                try {
                    // Catches text such as "." that the decimal keyboard allows but Float cannot
                    // parse.
                    inputnum = Float.valueOf(num);
                } catch (NumberFormatException e) {
                    Toast.makeText(BTBChongZhiActivity.this, "请输入充值数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The float is widened to double here. "0.001" parses to about 0.00100000005 and
                // passes, while "0.0009" stays below the limit and gets the minimum message.
                if (inputnum >= 0.001) {
                    // Stays disabled until one of the callbacks in sumbitCZ runs, which blocks a
                    // second submit while one is pending.
                    tv_confirm_sumbit.setClickable(false);
                    sumbitCZ();   //if判断成功，确定提交
                } else {
                    Toast.makeText(BTBChongZhiActivity.this, "比特币充值，单次不能少于0.001", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BTBChongZhiActivity.this, "请输入充值数量", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //提交充值信息
    private void sumbitCZ() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is static, so this assignment applies to every KJHttp client, not just this one.
        HttpConfig.TIMEOUT = 8000;
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp http = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoChongZhiDataBean goData = new GoChongZhiDataBean();
        // Falls back to an empty user id when nothing was saved under "userId".
        goData.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goData.setCashKind(getIntent().getStringExtra("cashKind"));
        // Sends the trimmed text as typed, not the parsed float, so "0.0010" goes out unchanged.
        goData.setCashAmount(et_input_num.getText().toString().trim());
        goData.setFirmAddress(commpanyAddress);
        goData.setOrderId(orderId);
        Gson Godata = new Gson();
        String golistdata = Godata.toJson(goData);
        System.out.println("充值接口----输入值：" + golistdata);
        // The whole request travels as one JSON string under the "params" key.
        params.put("params", golistdata);
        System.out.println("充值接口----地址：" + Constant.getServiceUrl().concat("/account/btcRecharge"));
        http.post(Constant.getServiceUrl().concat("/account/btcRecharge"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                // Re-enabled before parsing, so the button works again whether the reply reports
                // success or failure.
                tv_confirm_sumbit.setClickable(true);
                try {
                    System.out.println("我的钱包接口----返回值：" + t);
                    // URLDecoder throws on a '%' that is not followed by two hex digits, so each
                    // such '%' is first escaped as "%25". For example, "50%off" becomes "50%25off"
                    // and decodes back to "50%off". Decoding also turns every '+' into a space.
                    String s = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String entity = URLDecoder.decode(s, "utf-8");// utf-8解码
                    BackRespondBean resBean = Godata.fromJson(entity,
                            BackRespondBean.class);
                    String code = resBean.getCode();
                    // A reply without a code leaves getCode returning null, so this call throws
                    // and control lands in the catch below.
                    if (code.equals("0000")) {
                        System.out.println("充值接口----成功：" + resBean.getMsg());
                        Toast.makeText(BTBChongZhiActivity.this, resBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // On success the toast shows the server message and the screen closes.
                        finish();
                    } else {
                        System.out.println("充值接口----失败：" + resBean.getMsg());
                        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), resBean.getMsg(), Snackbar.LENGTH_SHORT);
                        mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                        mSnackBar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                    mSnackBar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                tv_confirm_sumbit.setClickable(true);
                System.out.println("充值接口----返回值：" + strMsg);
                Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                mSnackBar.show();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("比特币充值");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, whose press arrives as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen rather than opening a parent activity.
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化网络请求
     */
    private void initdata() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        final HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp http = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goData = new GoUserIdBean();
        // Uses the same empty-string fallback as sumbitCZ.
        goData.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        Gson Godata = new Gson();
        String golistdata = Godata.toJson(goData);
        System.out.println("数字货币返回地址----输入值：" + golistdata);
        params.put("params", golistdata);
        System.out.println("充值接口----地址：" + Constant.getServiceUrl().concat("/account/getRechargeUrl"));
        http.post(Constant.getServiceUrl().concat("/account/getRechargeUrl"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("数字货币返回地址----返回值：" + t);
                    // Applies the same percent escaping as sumbitCZ before decoding.
                    String s = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String entity = URLDecoder.decode(s, "utf-8");// utf-8解码
                    BackRespondBean resBean = Godata.fromJson(entity,
                            BackRespondBean.class);
                    String code = resBean.getCode();
                    if (code.equals("0000")) {
                        System.out.println("数字货币返回地址----成功：" + resBean.getMsg());
                        try {
                            // The "data" member is read as a raw string and parsed into its own
                            // bean. If it is absent, the inner catch shows a message and turns
                            // off the submit button.
                            JSONObject json = new JSONObject(entity);
                            String data = json.getString("data");
                            GoBackBTBCzBean goBackData = Godata.fromJson(data,
                                    GoBackBTBCzBean.class);
                            // These two fields feed the next sumbitCZ call.
                            orderId = goBackData.getOrderId();
                            commpanyAddress = goBackData.getFirmAddress();
                            tv_company_address.setText(goBackData.getFirmAddress());
                            try {
                                // A WriterException is only logged, which leaves the image empty
                                // while the address text stays shown.
                                iv_qrCode.setImageBitmap(Create2DCode(commpanyAddress));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Without data the submit button is turned off; only the callbacks of
                            // sumbitCZ turn it back on.
                            tv_confirm_sumbit.setClickable(false);
                            Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                            mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                            mSnackBar.show();
                        }
                    } else {
                        System.out.println("充值接口----失败：" + resBean.getMsg());
                        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), resBean.getMsg(), Snackbar.LENGTH_SHORT);
                        mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                        mSnackBar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                    mSnackBar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Unlike in sumbitCZ, the submit button's state is left unchanged here.
                shapeLoadingDialog.dismiss();
                System.out.println("充值接口----返回值：" + strMsg);
                Snackbar mSnackBar = Snackbar.make(findViewById(R.id.chongzhi), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                mSnackBar.getView().setBackgroundColor(ContextCompat.getColor(BTBChongZhiActivity.this, R.color.snackbarcolor));    //设置Snackbar的背景颜色
                mSnackBar.show();
            }
        });
    }

    //生成二维码方法
    public Bitmap Create2DCode(String str) throws WriterException {
        // The hint asks ZXing to encode the text as UTF-8, so non-ASCII characters survive.
        Hashtable<EncodeHintType, String> hst = new Hashtable<>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //生成二维矩阵,编码时指定大小

        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 300, 300, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];

        // Fills the pixels row by row. Module (x, y) lands at y * width + x, so at width 300 the
        // point x=5, y=2 goes to index 605.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black and all others opaque white, in ARGB.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
