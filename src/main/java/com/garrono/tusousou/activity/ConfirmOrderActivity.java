/*
 * Shows an order's freight and lets the user add a direct-delivery fee, a tip, a coupon, a pickup
 * time and a payment method, then pays. updateTotal recomputes the amount due whenever the switch,
 * the tip field or the chosen coupon changes, and checkBalance then shows or hides the balance
 * option against the account balance fetched at start. The pay button posts the order details to
 * /order/confirmPayment through post(). On a 0000 answer the chosen method takes over: balance
 * pays through /order/payAfterHandler, possibly after a password check, while Alipay and WeChat
 * first fetch a signed order from a separate pay server.
 */
package com.garrono.tusousou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackBalanceInquiryBean;
import com.garrono.tusousou.bean.BackPriceListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackTimeBean;
import com.garrono.tusousou.bean.GoCheckPayPasswordBean;
import com.garrono.tusousou.bean.GoConfirmPaymentBean;
import com.garrono.tusousou.bean.GoOrderStateBean;
import com.garrono.tusousou.bean.GoPayBean;
import com.garrono.tusousou.bean.GoTimeBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.FastClick;
import com.garrono.tusousou.utils.PayResult;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Confirms and pays a courier order just placed by SenderActivity, RecycleActivity,
 * IndexSendFragment or IndexPickupFragment. Extras: "orderId" (String), "orderCount" (double, the
 * freight), "directSendMoney" (double), "orderType" (int, 1 send / 2 pickup), "instance" (String,
 * distance in km), and from the fragments "toolsId"/"toolsName" (String). The order code to pay is
 * the TUSOUSOU "orderCode" the caller saved. The coupon picked in MyonSaleActivity comes back in
 * the static onsale* fields.
 */
public class ConfirmOrderActivity extends MyBaseActivity {

    // 选中的优惠券，由MyonSaleActivity赋值
    public static String onsaleId = "", onsaleName = "", onsaleNum = "", onsaleType = "";

    private TextView tv_onsale, tv_time, tv_balance, tv_nobalance, tv_total;
    private ImageView iv_balance, iv_alipay, iv_wechart;
    private Switch switch_direct;
    private EditText et_tip, et_remark;
    private GridPasswordView gpv;
    private ShapeLoadingDialog shapeLoadingDialog;
    private final Gson gson = new Gson();

    private String orderId = "";
    private int orderType = 1;
    /**
     * Amounts are in yuan. orderCount is the freight, directSendMoney is the direct-delivery fee
     * on offer, and directMoney is that fee only while the switch is on. tip is the parsed tip
     * field, balance comes from /account/find, and total is the rounded amount due.
     */
    private double orderCount = 0, directSendMoney = 0, directMoney = 0, tip = 0, balance = 0, total = 0;
    /**
     * Stays empty until a slot is picked in timeDialog; confirmPayment sends it as it is.
     */
    private String sendTime = "";
    private int sendDate = 1;//是否今天(1.今天；2.明天)
    private int payType = 0;//支付方式(1.余额；2.支付宝；3.微信)
    /**
     * Filled by the /order/getTimes answer. Both are null until the first answer arrives, and
     * non-null arrays after it.
     */
    private String[] today = null, tomorrow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        PublicWay.activityList.add(this);

        // 上一笔订单选过的优惠券不带到本单
        onsaleId = "";
        onsaleName = "";
        onsaleNum = "";
        onsaleType = "";

        // getStringExtra gives null when the caller passes no "orderId".
        orderId = getIntent().getStringExtra("orderId");
        orderCount = getIntent().getDoubleExtra("orderCount", 0);
        directSendMoney = getIntent().getDoubleExtra("directSendMoney", 0);
        // Defaults to 1, a send order, when no orderType extra is given. A value of 2 switches the
        // label to pickup.
        orderType = getIntent().getIntExtra("orderType", 1);

        // balance() runs last and answers asynchronously. Its callback writes to tv_balance and
        // the pay icons, which initView has bound by then.
        initToolbar();
        initView();
        balance();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("确认订单");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_order_type)).setText(orderType == 2 ? "取件订单" : "寄件订单");
        ((TextView) findViewById(R.id.tv_instance)).setText("距离：" + getIntent().getStringExtra("instance") + "公里");
        TextView tv_tools = (TextView) findViewById(R.id.tv_tools);
        String toolsName = getIntent().getStringExtra("toolsName");
        // Without a tools name the line is hidden rather than shown with an empty value.
        if (TextUtils.isEmpty(toolsName)) {
            tv_tools.setVisibility(View.GONE);
        } else {
            tv_tools.setText("配送工具：" + toolsName);
        }
        ((TextView) findViewById(R.id.tv_order_count)).setText("运费：￥" + orderCount);

        switch_direct = (Switch) findViewById(R.id.switch_direct);
        switch_direct.setText("直拿直送（+￥" + directSendMoney + "）");
        // Turning the switch on adds directSendMoney to the total; turning it off removes it
        // again.
        switch_direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                directMoney = isChecked ? directSendMoney : 0;
                updateTotal();
            }
        });

        tv_time = (TextView) findViewById(R.id.tv_time);
        et_tip = (EditText) findViewById(R.id.et_tip);
        et_tip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that does not parse as a number, such as a lone "." or "-", counts as a tip
                // of 0, so half-typed input never breaks the total. For example, "5" gives tip
                // 5.0.
                try {
                    tip = s.toString().equals("") ? 0 : Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    tip = 0;
                }
                updateTotal();
            }
        });
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_onsale = (TextView) findViewById(R.id.tv_onsale);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_nobalance = (TextView) findViewById(R.id.tv_nobalance);
        iv_balance = (ImageView) findViewById(R.id.iv_balance);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_wechart = (ImageView) findViewById(R.id.iv_wechart);
        tv_total = (TextView) findViewById(R.id.tv_total);
        Button bt_pay = (Button) findViewById(R.id.bt_pay);
        RelativeLayout rl_onsale = (RelativeLayout) findViewById(R.id.rl_onsale);

        // One listener serves all six clickable views and dispatches on the view id.
        MyClick myClick = new MyClick();
        tv_time.setOnClickListener(myClick);
        rl_onsale.setOnClickListener(myClick);
        iv_balance.setOnClickListener(myClick);
        iv_alipay.setOnClickListener(myClick);
        iv_wechart.setOnClickListener(myClick);
        bt_pay.setOnClickListener(myClick);

        // This first total is computed while balance is still 0. So the balance option is hidden,
        // unless the total is 0, in which case balance is shown and selected.
        updateTotal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从优惠券列表返回时显示选中的优惠券
        if (!TextUtils.isEmpty(onsaleId)) {
            tv_onsale.setText(onsaleNum + ("1".equals(onsaleType) ? "折" : "元") + "  " + onsaleName);
            // Recomputes only when a coupon was chosen. onCreate clears the coupon fields, so the
            // first resume after creation skips this.
            updateTotal();
        }
    }

    /**
     * 运费减去优惠券（折扣券按折扣，代金券减金额），加上直拿直送费和小费
     */
    private void updateTotal() {
        double freight = orderCount;
        // Both the coupon id and its amount must be set. An amount that fails to parse leaves the
        // full freight.
        if (!TextUtils.isEmpty(onsaleId) && !TextUtils.isEmpty(onsaleNum)) {
            try {
                double num = Double.parseDouble(onsaleNum);
                if ("1".equals(onsaleType)) {
                    // Type "1" is a discount in tenths: freight 20 with num 8 gives 20 * 8 / 10 =
                    // 16. Any other type subtracts the amount: freight 20 with num 5 gives 15.
                    freight = orderCount * num / 10;
                } else {
                    freight = orderCount - num;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // A coupon worth more than the freight clamps it to 0; for example, freight 3 with a 5
        // voucher gives 0. The direct fee and the tip are still added after this.
        if (freight < 0) {
            freight = 0;
        }
        // Rounds half-up to two decimals from the double's exact binary value. For example,
        // freight 16, direct fee 5 and tip 2.5 give 23.5.
        total = new BigDecimal(freight + directMoney + tip).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_total.setText("￥" + totalText());
        // Every total change rechecks whether the balance covers it, which can change payType.
        checkBalance();
    }

    private String totalText() {
        // Always two decimals; total 23.5 gives "23.50". confirmPayment and alipay send this
        // string as the amount.
        return new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 余额不足时不能选余额支付
     */
    private void checkBalance() {
        if (balance < total) {
            tv_nobalance.setVisibility(View.VISIBLE);
            iv_balance.setVisibility(View.GONE);
            // If balance was selected and no longer covers the total, the choice is cleared to 0,
            // so the pay button asks for a method again.
            if (payType == 1) {
                payType = 0;
                iv_balance.setImageResource(R.mipmap.checkbox_round_dark);
            }
        } else {
            tv_nobalance.setVisibility(View.GONE);
            iv_balance.setVisibility(View.VISIBLE);
            // Balance is auto-selected only when no method is chosen yet, so a user's pick of
            // Alipay or WeChat survives a recompute.
            if (payType == 0) {
                selectPayType(1);
            }
        }
    }

    private void selectPayType(int type) {
        // Lights exactly the icon matching type and darkens the other two.
        payType = type;
        iv_balance.setImageResource(type == 1 ? R.mipmap.checkbox_round_light : R.mipmap.checkbox_round_dark);
        iv_alipay.setImageResource(type == 2 ? R.mipmap.checkbox_round_light : R.mipmap.checkbox_round_dark);
        iv_wechart.setImageResource(type == 3 ? R.mipmap.checkbox_round_light : R.mipmap.checkbox_round_dark);
    }

    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_order), msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmOrderActivity.this, R.color.snackbarcolor));
        snackbar.show();
    }

    private String decode(String t) throws Exception {
        // Rewrites any % not followed by two hex digits as %25 so URLDecoder does not throw. For
        // example, "50%off" becomes "50%25off" and decodes back to "50%off". Real escapes such as
        // %E4 still decode, and plus signs become spaces.
        t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        return URLDecoder.decode(t, "utf-8");
    }

    private KJHttp newKJHttp() {
        // TIMEOUT is a static field reached through the class, so this setting applies to every
        // KJHttp client, not only the one returned.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        return new KJHttp(config);
    }

    private void showLoading() {
        // A new dialog is made for each call. The field keeps the latest one, and post's callbacks
        // dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
    }

    /** What a request does with an answer whose code is 0000; t is the decoded answer. */
    private interface Answer {
        /**
         * Called only after the answer is decoded and its code is 0000. An exception thrown here
         * reaches post's catch and shows the network-check message.
         */
        void ok(String t) throws Exception;
    }

    /**
     * Posts bean as the params of the backend's path. A 0000 answer goes to answer, any other shows
     * its msg; with loading, the loading dialog shows until the answer comes.
     */
    private void post(String path, Object bean, final boolean loading, final Answer answer) {
        if (loading) {
            showLoading();
        }
        // Every backend request carries the app key plus the bean serialised to JSON in a single
        // "params" field.
        HttpParams params = new HttpParams();
        params.put("appkey", Constant.getAppKey());
        params.put("params", gson.toJson(bean));
        newKJHttp().post(Constant.getServiceUrl() + path, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (loading) {
                    // The dialog is closed before parsing, so it goes away even when parsing
                    // fails.
                    shapeLoadingDialog.dismiss();
                }
                try {
                    // The raw answer is URL-decoded first, so both the code check and answer.ok
                    // see decoded text.
                    t = decode(t);
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        answer.ok(t);
                    } else {
                        showSnackbar(backRespondBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar("请检查您的网络连接！");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (loading) {
                    // The failure path also closes the loading dialog, so a failed request never
                    // leaves it on screen.
                    shapeLoadingDialog.dismiss();
                }
                showSnackbar("网络连接失败，请稍后再试");
            }
        });
    }

    // 余额
    private void balance() {
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // Uses the userId stored in the TUSOUSOU preferences, or an empty string if none is
        // stored.
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // Runs without a loading dialog, because it is fetched in the background when the screen
        // opens.
        post("/account/find", goUserIdBean, false, new Answer() {
            @Override
            public void ok(String t) throws Exception {
                BackBalanceInquiryBean backBalanceInquiryBean = gson.fromJson(new JSONObject(t).getString("data"), BackBalanceInquiryBean.class);
                balance = backBalanceInquiryBean.getBalance();
                tv_balance.setText("余额（￥" + balance + "）支付");
                // Rechecks now that the real balance is known. This may reveal the balance option
                // and auto-select it.
                checkBalance();
            }
        });
    }

    // 预约取件时间
    private void time() {
        GoTimeBean goTimeBean = new GoTimeBean();
        goTimeBean.setOrderType(orderType);
        // Slots are fetched anew on every tap of the time field. Slots from an earlier answer are
        // replaced.
        post("/order/getTimes", goTimeBean, true, new Answer() {
            @Override
            public void ok(String t) throws Exception {
                BackTimeBean backTimeBean = gson.fromJson(new JSONObject(t).getString("data"), BackTimeBean.class);
                // A missing list becomes an empty array, so timeDialog can add the lengths without
                // null checks.
                today = backTimeBean.getTodayTimes() == null ? new String[0] : backTimeBean.getTodayTimes();
                tomorrow = backTimeBean.getTomorrowTimes() == null ? new String[0] : backTimeBean.getTomorrowTimes();
                timeDialog();
            }
        });
    }

    private void timeDialog() {
        // Today's slots come first, then tomorrow's. For example, 2 today and 3 tomorrow give 5
        // items, and tapping index 3 maps to tomorrow[1].
        final String[] items = new String[today.length + tomorrow.length];
        for (int i = 0; i < today.length; i++) {
            items[i] = "今天  " + today[i];
        }
        for (int i = 0; i < tomorrow.length; i++) {
            items[today.length + i] = "明天  " + tomorrow[i];
        }
        new AlertDialog.Builder(ConfirmOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                .setTitle("预约取件时间")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tv_time.setText(items[which]);
                        // An index below today.length is a today slot. Anything else is offset
                        // into tomorrow and marks sendDate 2.
                        if (which < today.length) {
                            sendTime = today[which];
                            sendDate = 1;
                        } else {
                            sendTime = tomorrow[which - today.length];
                            sendDate = 2;
                        }
                    }
                })
                .show();
    }

    // 确认支付信息
    private void confirmPayment() {
        GoConfirmPaymentBean goConfirmPaymentBean = new GoConfirmPaymentBean();
        goConfirmPaymentBean.setOrderId(orderId);
        goConfirmPaymentBean.setOrderType(orderType);
        // Direct delivery is sent as 1 when the switch is on, and 2 otherwise.
        goConfirmPaymentBean.setIsDirectSend(switch_direct.isChecked() ? 1 : 2);
        goConfirmPaymentBean.setTip(tip);
        goConfirmPaymentBean.setTipType(2);
        goConfirmPaymentBean.setRemarks(et_remark.getText().toString());
        goConfirmPaymentBean.setPaymentMethod(payType);
        // postAmount is the freight before any coupon; amount is the final two-decimal total shown
        // on screen.
        goConfirmPaymentBean.setPostAmount(String.valueOf(orderCount));
        goConfirmPaymentBean.setAmount(totalText());
        goConfirmPaymentBean.setSsbSum(0);
        goConfirmPaymentBean.setDkAmount("0");
        // The coupon id is empty when no coupon was chosen, since onCreate clears it.
        goConfirmPaymentBean.setCid(onsaleId);
        goConfirmPaymentBean.setSendTime(sendTime);
        // Sends 1 unless a tomorrow slot was picked.
        goConfirmPaymentBean.setIsToday(sendDate);
        post("/order/confirmPayment", goConfirmPaymentBean, true, new Answer() {
            @Override
            public void ok(String t) {
                // For balance payment, a stored isNoPassword of 1 pays at once and an
                // isPayPassword of 1 asks for the password first. Otherwise ResetPasswordActivity
                // opens with passwordType 1 and no payment is made.
                if (payType == 1) {
                    if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isNoPassword", 0) == 1) {
                        orderState();
                    } else if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                        payDialog();
                    } else {
                        Intent i = new Intent(ConfirmOrderActivity.this, ResetPasswordActivity.class);
                        i.putExtra("passwordType", 1);
                        startActivity(i);
                    }
                } else if (payType == 2) {
                    // Alipay and WeChat are reached only after the backend has accepted the
                    // payment details above.
                    alipay();
                } else if (payType == 3) {
                    weChart();
                }
            }
        });
    }

    private String orderCode() {
        // Every payment call uses this stored orderCode rather than orderId. It is empty if no
        // code was saved.
        return getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("orderCode", "");
    }

    private void payDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("请输入支付密码：");
        View view = LayoutInflater.from(ConfirmOrderActivity.this).inflate(R.layout.dialog_paypassword, null);
        builder.setView(view);
        // gpv always points at the view in the latest dialog; checkPayPassword reads the entry
        // from it.
        gpv = (GridPasswordView) view.findViewById(R.id.pswView);
        gpv.clearPassword();
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Entries shorter than six characters are rejected here, before any request is
                // made.
                if (gpv.getPassWord().length() < 6) {
                    showSnackbar("格式错误，请重新输入");
                } else {
                    checkPayPassword();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back and outside taps cannot close the dialog; only its two buttons can.
        builder.setCancelable(false);
        builder.show();
    }

    private void checkPayPassword() {
        GoCheckPayPasswordBean goCheckPayPasswordBean = new GoCheckPayPasswordBean();
        goCheckPayPasswordBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goCheckPayPasswordBean.setPayPassword(gpv.getPassWord());
        // Only a 0000 answer goes on to the balance payment. Any other answer shows the server's
        // message and stops.
        post("/user/verifyPayPassword", goCheckPayPasswordBean, true, new Answer() {
            @Override
            public void ok(String t) {
                orderState();
            }
        });
    }

    // 余额支付
    private void orderState() {
        GoOrderStateBean goOrderStateBean = new GoOrderStateBean();
        goOrderStateBean.setId(orderCode());
        // Runs without a loading dialog. On a 0000 answer the order list opens.
        post("/order/payAfterHandler", goOrderStateBean, false, new Answer() {
            @Override
            public void ok(String t) {
                toMyOrder();
            }
        });
    }

    // 支付宝支付
    private void alipay() {
        // Does not go through post(). The pay server's answer is neither URL-decoded nor checked
        // for a 0000 code; only data.orderString is read.
        HttpParams params = new HttpParams();
        GoPayBean goPayBean = new GoPayBean();
        goPayBean.setOutTradeNo(orderCode());
        goPayBean.setTotalFee(totalText());
        params.put("appkey", Constant.getAppKey());
        params.put("params", gson.toJson(goPayBean));
        newKJHttp().post("https://www.payserver.example/service" + "/AliPay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    JSONObject data = new JSONObject(json.getString("data"));
                    final String orderString = data.getString("orderString");
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread.
                    // It hands its result map back to the main thread through mHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            Message msg = new Message();
                            // What 0 is the only message type mHandler acts on.
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    new Thread(payRunnable).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar("请检查您的网络连接！");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                showSnackbar("网络连接失败，请稍后再试");
            }
        });
    }

    /**
     * Built on the main thread with no Looper argument, so handleMessage runs on that thread and
     * can touch views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // resultStatus 为9000则代表支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    showSnackbar("支付成功");
                    toMyOrder();
                } else {
                    // Any status other than 9000 shows the failure message and keeps the user here
                    // to pay again.
                    showSnackbar("支付失败");
                }
            }
        }
    };

    // 微信支付
    private void weChart() {
        HttpParams params = new HttpParams();
        GoPayBean goPayBean = new GoPayBean();
        goPayBean.setOutTradeNo(orderCode());
        // 金额换算为分，四舍五入避免浮点误差
        goPayBean.setTotalFee(String.valueOf(Math.round(total * 100)));
        params.put("appkey", Constant.getAppKey());
        params.put("params", gson.toJson(goPayBean));
        newKJHttp().post("https://www.payserver.example/service" + "/weipay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject json = new JSONObject(t);
                    JSONObject data = new JSONObject(json.getString("data"));
                    IWXAPI api = WXAPIFactory.createWXAPI(ConfirmOrderActivity.this, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    PayReq req = new PayReq();
                    // The request fields are copied from the pay server's data object.
                    // packageValue is the fixed value the WeChat SDK takes for app payments.
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.packageValue = "Sign=WXPay";
                    req.sign = data.getString("sign");
                    req.extData = "app data";
                    api.sendReq(req);
                    // The order list opens as soon as the request is handed to WeChat, without
                    // waiting for a payment result.
                    toMyOrder();
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar("请检查您的网络连接！");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                showSnackbar("网络连接失败，请稍后再试");
            }
        });
    }

    private void toMyOrder() {
        // Finishing this screen means back from the order list does not return to an order already
        // sent for payment.
        startActivity(new Intent(ConfirmOrderActivity.this, MyOrderActivity.class));
        finish();
    }

    public class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_balance:
                    selectPayType(1);
                    break;
                case R.id.iv_alipay:
                    selectPayType(2);
                    break;
                case R.id.iv_wechart:
                    selectPayType(3);
                    break;
                case R.id.tv_time:
                    time();
                    break;
                case R.id.rl_onsale:
                    // 优惠券选择模式，选中后写回本类的静态字段
                    Intent intent = new Intent(ConfirmOrderActivity.this, MyonSaleActivity.class);
                    intent.putExtra("mflag", 1);
                    intent.putExtra("orderId", orderId);
                    // The chosen coupon is read back in onResume when this screen returns to the
                    // front.
                    startActivityForResult(intent, 100);
                    break;
                case R.id.bt_pay:
                    // Taps for which FastClick.isFastClick returns true are ignored, so one press
                    // starts at most one confirmPayment.
                    if (!FastClick.isFastClick()) {
                        // The checks run in order: no method chosen, then balance too low, then
                        // Alipay or WeChat with a zero total. For example, a coupon that brings
                        // the freight to 0 with no tip or fee gives total 0, which must be paid by
                        // balance.
                        if (payType == 0) {
                            showSnackbar("请选择一种付款方式");
                        } else if (payType == 1 && balance < total) {
                            showSnackbar("余额不足，请选择其他付款方式");
                        } else if (payType != 1 && total == 0) {
                            showSnackbar("请选择余额支付");
                        } else {
                            confirmPayment();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 100 is matched in onOptionsItemSelected to open the price list. The item is
        // always shown in the toolbar.
        menu.add(0, 100, 0, "价格表").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    // 配送费价格表
    private void priceList() {
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // Fetched on each tap and shown only in a dialog; none of the rates are stored.
        post("/order/getPostMoney", goUserIdBean, true, new Answer() {
            @Override
            public void ok(String t) throws Exception {
                BackPriceListBean priceListBean = gson.fromJson(new JSONObject(t).getString("data"), BackPriceListBean.class);
                new AlertDialog.Builder(ConfirmOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                        .setTitle("配送费价格表")
                        .setMessage("基准重量（公斤）：" + priceListBean.getStandardWeight()
                                + "\n基准距离（公里）：" + priceListBean.getStandardDistance()
                                + "\n基准重量金额（元）：" + priceListBean.getStandardWeightMoney()
                                + "\n基准距离金额（元）：" + priceListBean.getStandardDistanceMoney()
                                + "\n超重每公斤金额（元）：" + priceListBean.getOverweightMoney()
                                + "\n超出每公里金额（元）：" + priceListBean.getOverdistanceMoney())
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The price-list item added in onCreateOptionsMenu.
            case 100:
                priceList();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
