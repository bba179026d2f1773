/*
 * Invoice request screen: the user picks an invoice kind and a title kind, fills in the details,
 * and sends one request for a single order and amount. The chosen kinds live in invoiceType and
 * titleType, which the click listener changes and which both the form checks and the request body
 * read. The amount and order id sit in public static fields that onCreate clears and onStart shows
 * again each time the screen comes to the front. The confirm button runs the checks in a fixed
 * order, and only when all of them pass does invoice() post the form as JSON and close the screen
 * on a "0000" reply.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoInvoiceBean;
import com.garrono.tusousou.bean.Invoice;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 开发票页面
 * */
public class InvoiceActivity extends MyBaseActivity{

    //发票类型 默认为电子普通 1电子普通 2纸质增值税
    private int invoiceType = 1;
    //默认为企业抬头 1企业 2个人
    private int titleType = 1;
    //金额
    public static String money;
    //开发票订单
    public static String orderId;
    //立即开票
    private Button bt_confirm;
    //开发票金额
    private TextView tv_jine;
    //个人抬头
    private TextView tv_gerenTaitou;
    //企业抬头
    private TextView tv_qiyeTaitou;
    //电子普通发票
    private TextView tv_dianziFapiao;
    //纸质增值税发票
    private TextView tv_zhizhiFapiao;
    //抬头
    private EditText et_taitou;
    //税号
    private EditText et_shuihao;
    //发票内容
    private TextView et_neirong;
    //电子邮箱地址
    private EditText et_email;
    //收件姓名
    private EditText et_name;
    //收件手机
    private EditText et_phone;
    //详细地址
    private EditText et_address;

    /**
     * Holds the electronic invoice inputs; shown when invoiceType is 1 and hidden when it is 2,
     * the reverse of ll_zhizhiFapiao.
     */
    private LinearLayout ll_dianziFapiao;
    private LinearLayout ll_zhizhiFapiao;
    /**
     * Tax number row; shown only for the enterprise title (titleType 1), which is also the only
     * case where an empty tax number is refused.
     */
    private LinearLayout ll_shuihao;

    /**
     * A new dialog is made for each request; both callbacks dismiss this field, so it must be set
     * before the post starts.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * Reused across requests and cleared first each time, so the body always carries exactly one
     * Invoice with the current orderId.
     */
    private List<Invoice> orderList = new ArrayList<>();
    /**
     * Accepts 11 digits starting with 1 and then one of 3, 4, 5, 7 or 8; matches() needs the whole
     * text to fit, so spaces or a 12th digit fail.
     */
    private String telRegex = "[1][34578]\\d{9}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        // Adds this screen to the shared activity list in PublicWay.
        PublicWay.activityList.add(this);

        // Both statics are reset so that a value left over from an earlier visit is not shown or
        // sent; an empty money also makes the amount check refuse submission.
        money = "";
        orderId = "";

        initToolbar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to this screen, so a money value stored while another screen was in
        // front shows up here; an empty value leaves the field blank rather than showing a bare
        // "￥".
        tv_jine.setText(money.equals("") ? "" : "￥" + money);
    }

    // 初始化控件
    private void initView() {
        tv_dianziFapiao = (TextView) findViewById(R.id.tv_dianziFapiao);
        tv_zhizhiFapiao = (TextView) findViewById(R.id.tv_zhizhiFapiao);
        tv_qiyeTaitou = (TextView) findViewById(R.id.tv_qiyeTaitou);
        tv_gerenTaitou = (TextView) findViewById(R.id.tv_gerenTaitou);
        tv_jine = (TextView) findViewById(R.id.tv_jine);
        et_taitou = (EditText) findViewById(R.id.et_taitou);
        et_shuihao = (EditText) findViewById(R.id.et_shuihao);
        et_neirong = (TextView) findViewById(R.id.et_neirong);
        et_email = (EditText) findViewById(R.id.et_email);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);

        ll_dianziFapiao = (LinearLayout) findViewById(R.id.ll_dianziFapiao);
        ll_zhizhiFapiao = (LinearLayout) findViewById(R.id.ll_zhizhiFapiao);
        ll_shuihao = (LinearLayout) findViewById(R.id.ll_shuihao);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);

        //设置监听
        MyClick click = new MyClick();
        // One listener serves all six views and tells them apart by view id in onClick.
        tv_dianziFapiao.setOnClickListener(click);
        tv_zhizhiFapiao.setOnClickListener(click);
        tv_qiyeTaitou.setOnClickListener(click);
        tv_gerenTaitou.setOnClickListener(click);
        tv_jine.setOnClickListener(click);
        bt_confirm.setOnClickListener(click);
    }

    //发票申请
    private void invoice() {

        // Made non-cancelable by touching outside, so it stays up until onSuccess or onFailure
        // dismisses it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static on HttpConfig, so this 8000 ms value is set before the config and
        // client are built and holds for every later KJHttp user too; cacheTime 0 keeps replies
        // from being cached.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoInvoiceBean goInvoiceBean = new GoInvoiceBean();
        // The user id comes from the "TUSOUSOU" preferences; if none is stored, an empty string is
        // sent.
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", "");
        goInvoiceBean.setUserId(userId);
        goInvoiceBean.setInvoiceType(invoiceType);
        goInvoiceBean.setTitleType(titleType);
        // Every field is copied whatever the current kinds are, so text typed into a now hidden
        // panel is still part of the body.
        goInvoiceBean.setTitle(et_taitou.getText().toString());
        goInvoiceBean.setTaxNo(et_shuihao.getText().toString());
        goInvoiceBean.setConten(et_neirong.getText().toString());
        goInvoiceBean.setAmoun(money);
        goInvoiceBean.setEmail(et_email.getText().toString());
        goInvoiceBean.setRecipients(et_name.getText().toString());
        goInvoiceBean.setPhone(et_phone.getText().toString());
        goInvoiceBean.setAddress(et_address.getText().toString());
        orderList.clear();
        Invoice invoice = new Invoice();
        invoice.setOrderId(orderId);
        orderList.add(invoice);

        goInvoiceBean.setOrderIdList(orderList);
        final Gson gson = new Gson();
        String s = gson.toJson(goInvoiceBean);
        // The server gets two form fields: the app key and the whole bean as one JSON string under
        // "params".
        params.put("appkey", Constant.getAppKey());
        params.put("params", s);

        kjHttp.post(Constant.getServiceUrl().concat("/user/nvoice"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String cb) {
                super.onSuccess(cb);

                shapeLoadingDialog.dismiss();

                try {
                    // URLDecoder throws on a "%" that is not followed by two hex digits, so each
                    // lone "%" is first turned into "%25"; for example "50%" becomes "50%25" and
                    // then decodes back to "50%", while "%E5" is left alone.
                    String ss = cb.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    ss = URLDecoder.decode(ss, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(ss, BackRespondBean.class);
                    // Only code "0000" counts as success; any other code shows the server's msg
                    // and keeps the form open so the user can edit and retry.
                    if (backRespondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                        // The screen closes straight after the snackbar is queued.
                        finish();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any decode or parse error, a null code included, ends up here and is shown
                    // as a network problem rather than a server message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // Transport failures get a fixed message; the form keeps its contents, so tapping
                // confirm again sends a fresh request.
                shapeLoadingDialog.dismiss();

                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //初始化toolbar
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked because the text is shown in the layout's own
        // toolbar_title view instead.
        toolbar.setTitle("");
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("开发票");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m) {
        // The up arrow enabled in initToolbar arrives here as android.R.id.home and simply closes
        // the screen.
        if (m.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(m);
    }

    //点击监听
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The four selector cases each swap the light and dark round checkbox icons on a pair
            // of views so that only the chosen one looks selected.
            switch (v.getId()) {
                case R.id.tv_dianziFapiao://电子普票
                    // Switching kinds only changes which panel is visible; the text in the other
                    // panel is kept.
                    invoiceType = 1;
                    tv_dianziFapiao.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_light), null, null, null);
                    tv_zhizhiFapiao.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_dark), null, null, null);

                    ll_dianziFapiao.setVisibility(View.VISIBLE);
                    ll_zhizhiFapiao.setVisibility(View.GONE);
                    break;

                case R.id.tv_zhizhiFapiao://纸质增值税发票
                    invoiceType = 2;
                    tv_dianziFapiao.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_dark), null, null, null);
                    tv_zhizhiFapiao.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_light), null, null, null);

                    ll_dianziFapiao.setVisibility(View.GONE);
                    ll_zhizhiFapiao.setVisibility(View.VISIBLE);
                    break;

                case R.id.tv_qiyeTaitou://企业
                    // The enterprise title brings back the tax number row and, through titleType,
                    // makes it required again.
                    titleType = 1;
                    tv_qiyeTaitou.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_light), null, null, null);
                    tv_gerenTaitou.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_dark), null, null, null);

                    ll_shuihao.setVisibility(View.VISIBLE);
                    break;

                case R.id.tv_gerenTaitou://个人
                    titleType = 2;
                    tv_qiyeTaitou.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_dark), null, null, null);
                    tv_gerenTaitou.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(InvoiceActivity.this, R.mipmap.checkbox_round_light), null, null, null);

                    ll_shuihao.setVisibility(View.GONE);
                    break;

                case R.id.tv_jine://选择开发票金额
                    // Opens the order list with flag 1; the amount shown here comes only from the
                    // static money field, read again in onStart.
                    Intent intent = new Intent(InvoiceActivity.this, MyOrderActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                    break;

                case R.id.bt_confirm://立即开票
                    // Checks run in this order and stop at the first failure, so only one message
                    // shows. For example, with a personal title, the electronic kind, a filled
                    // title and an empty email, the tax check is skipped (titleType is 2) and the
                    // email message is shown.
                    if (et_taitou.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请填写发票抬头", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (titleType == 1 && et_shuihao.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请填写发票税号", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (invoiceType == 1 && et_email.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请填写邮箱地址", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (invoiceType == 2 && et_name.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请填写收件姓名", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }else if(invoiceType == 2 && !et_phone.getText().toString().matches(telRegex)){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请填写正确的手机号", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }else if (invoiceType == 2 && et_address.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请填写详细地址", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (tv_jine.getText().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_invoice), "请选择可开发票金额", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvoiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        // Reached only when every check for the current kinds has passed.
                        invoice();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
