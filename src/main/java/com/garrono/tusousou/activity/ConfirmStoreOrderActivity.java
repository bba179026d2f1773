/*
 * Builds and pays for a delivery order from one store. The item list comes from
 * StoreDetailActivity.data and the item subtotal from the intent extra "total"; account funds and
 * the delivery fee are fetched from the server. The payable total, orderMoney + directMoney +
 * postMoney − deductionMoney (shown as ￥0.00 when negative), is recomputed in the direct-send
 * switch, the coin field watcher and the delivery-fee callback, and each of them preselects
 * balance payment when the balance covers it. The pay button leads to confirmPayment, which
 * creates the order, keeps orderCode and branches on payType into the balance, Alipay or WeChat
 * flow.
 */
package com.garrono.tusousou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackBalanceInquiryBean;
import com.garrono.tusousou.bean.BackConfirmStorePaymentBean;
import com.garrono.tusousou.bean.BackPostAmountBean;
import com.garrono.tusousou.bean.BackPriceListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackTimeBean;
import com.garrono.tusousou.bean.GoCheckPayPasswordBean;
import com.garrono.tusousou.bean.GoConfirmStorePaymentBean;
import com.garrono.tusousou.bean.GoOrderStateBean;
import com.garrono.tusousou.bean.GoPayBean;
import com.garrono.tusousou.bean.GoPostAmountBean;
import com.garrono.tusousou.bean.GoTimeBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.RightBean;
import com.garrono.tusousou.utils.CashierInputFilter;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.FastClick;
import com.garrono.tusousou.utils.PayResult;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.MyListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Registers itself in PublicWay.activityList and in the static confirmStoreOrderActivity field on
 * creation; only the static field is cleared again, in onDestroy.
 */
public class ConfirmStoreOrderActivity extends MyBaseActivity {

    private ImageView iv_logo,iv_alipay,iv_wechart,iv_balance;
    private TextView tv_name,tv_address,tv_count,tv_deduction,tv_balance,tv_nobalance,tv_distributionFee,tv_instance,
            tv_total,tv_name_shou,tv_address_shou,tv_phone_shou,tv_addBook_shou,tv_time;
    private Button bt_pay;
    private Switch switch_direct;
    private EditText et_remark,et_count;
    private MyListView mlv_commodity;
    /**
     * Replaced in onCreate by the very list object held in StoreDetailActivity.data, so MyAdapter
     * and the order request both read that shared list, not a copy.
     */
    private List<RightBean> commodityList = new ArrayList<>();
    private RelativeLayout rl_bg_shou;
    private GridPasswordView gpv;
    /**
     * Both stay null until time() gets a successful reply; TodayAdapter and TomorrowAdapter read
     * their lengths, which is why timePopupWindow is opened only from that reply.
     */
    private String[] today = null,tomorrow = null;
    /**
     * Empty until the user picks a slot in the time popup; confirmPayment sends it as it stands,
     * with sendDate telling which day's list the slot came from.
     */
    private String sendTime = "";
    private int sendDate = 1;//是否今天(1.今天；2.明天)
    /**
     * Receiver details shared by every instance of this class; onResume overwrites all of them
     * except addressDetail, which is only assigned in the saved-receiver branch and otherwise
     * keeps its last value.
     */
    public static String name = "", phone = "", address = "", longitude = "", latitude = "",addressDetail = "";
    /**
     * orderMoney comes from the intent, postMoney from getPostAmount, directMoney from the intent
     * extra while the switch is on, ssMoney, balance and percentage from the account query,
     * deductionSousou from et_count, and deductionMoney = deductionSousou × percentage; for
     * example 50 coins at a percentage of 0.1 deduct 5.0 yuan.
     */
    private double orderMoney = 0,postMoney = 0,directMoney = 0,deductionMoney = 0,deductionSousou = 0,ssMoney = 0,
            balance = 0,percentage = 0;
    /**
     * Zero means nothing is selected; the pay button refuses to go on with 0, and confirmPayment
     * sends the value as the payment method.
     */
    private int payType = 0;//支付方式(1.余额；2.支付宝；3.微信)
    /**
     * Reassigned by each request that shows a loading dialog; each callback dismisses whichever
     * dialog the field holds when the reply arrives.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    public static ConfirmStoreOrderActivity confirmStoreOrderActivity;
    /**
     * Set from the order-creation reply and read by alipay, weChart and orderState, so it must be
     * filled before any of them runs.
     */
    private String orderCode = "";

    /**
     * commodityList and orderMoney are assigned before initView, because the adapter and all total
     * calculations set up there read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_store_order);
        PublicWay.activityList.add(this);
        confirmStoreOrderActivity = this;

        commodityList = StoreDetailActivity.data;
        // Falls back to 0 when the caller passes no "total" extra, so the total then consists only
        // of fees minus the deduction.
        orderMoney = getIntent().getDoubleExtra("total",0);

        initToolbar();
        initView();
    }

    /**
     * The stock title is blanked so only the custom toolbar_title text shows; the up arrow enabled
     * here is handled as android.R.id.home in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("确认订单");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds the views, starts the account query and attaches all listeners; the account reply
     * arrives asynchronously, after these listeners are in place.
     */
    private void initView() {
        iv_logo = findViewById(R.id.iv_logo);
        // The logo address is a fixed host prefix joined with the relative path passed in the
        // storeLogo extra.
        Glide.with(ConfirmStoreOrderActivity.this).load("http://www.store.example" + getIntent().getStringExtra("storeLogo")).placeholder(R.drawable.edittext_bg).into(iv_logo);
        tv_name = findViewById(R.id.tv_name);
        tv_name.setText(getIntent().getStringExtra("storeName"));
        tv_address = findViewById(R.id.tv_address);
        tv_address.setText("购买地：" + getIntent().getStringExtra("storeAddress"));
        tv_count = findViewById(R.id.tv_count);
        tv_deduction = findViewById(R.id.tv_deduction);
        tv_balance = findViewById(R.id.tv_balance);
        tv_nobalance = findViewById(R.id.tv_nobalance);
        tv_distributionFee = findViewById(R.id.tv_distributionFee);
        tv_instance = findViewById(R.id.tv_instance);
        iv_balance = findViewById(R.id.iv_balance);
        iv_alipay = findViewById(R.id.iv_alipay);
        iv_wechart = findViewById(R.id.iv_wechart);
        tv_total = findViewById(R.id.tv_total);
        bt_pay = findViewById(R.id.bt_pay);

        // Until this reply arrives, ssMoney, balance and percentage are 0, so any total computed
        // earlier treats the balance as empty and hides balance payment.
        balance();

        mlv_commodity = findViewById(R.id.lv_myListview);
        // The adapter reads commodityList on every call, so it shows the shared list as it stands
        // when the rows are drawn.
        MyAdapter mAdapter = new MyAdapter();
        mlv_commodity.setAdapter(mAdapter);

        rl_bg_shou = findViewById(R.id.rl_bg_shou);
        tv_name_shou = findViewById(R.id.tv_name_shou);
        tv_phone_shou = findViewById(R.id.tv_phone_shou);
        tv_address_shou = findViewById(R.id.tv_address_shou);
        tv_addBook_shou = findViewById(R.id.tv_addBook_shou);
        tv_time = findViewById(R.id.tv_time);
        switch_direct = findViewById(R.id.switch_direct);
        // Runs on every change of the switch, including the programmatic uncheck from the dialog's
        // cancel button, which re-enters here with isChecked false.
        switch_direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The dialog does not block: show() returns at once, so directMoney is set and
                    // the total refreshed before the user answers; cancelling later unchecks the
                    // switch and resets directMoney to 0 through a second call.
                    new AlertDialog.Builder(ConfirmStoreOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                            .setTitle("温馨提示")
                            .setMessage("开启后，骑士从发货地到收货地的整个配送过程中将无法再接其他订单，来保证您的订单能够最快送达。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch_direct.setChecked(false);
                                }
                            }).setCancelable(false).show();
                    // The direct-send surcharge is passed in by the caller; without the extra it
                    // is 0 and switching on changes nothing in the total.
                    directMoney = getIntent().getDoubleExtra("directMoney",0);
                } else {
                    directMoney = 0;
                }

                // A deduction larger than everything else would give a negative total, so the
                // label is pinned at zero; for example order 10, fee 3, deduction 15 gives −2 and
                // shows ￥0.00.
                if ((orderMoney + directMoney + postMoney - deductionMoney) < 0) {
                    tv_total.setText("￥0.00");
                }
                else {
                    double total = orderMoney + directMoney + postMoney - deductionMoney;
                    // Rounds half up to two places and converts back to double, which prints the
                    // shortest form: 12.5 shows as ￥12.5 and 12.0 as ￥12.0; this is why the pay
                    // button checks for several spellings of zero.
                    BigDecimal bg = new BigDecimal(total);
                    tv_total.setText("￥" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }

                // When the balance does not cover the total, the balance option is hidden and
                // every choice is cleared (payType 0), so the user has to pick Alipay or WeChat;
                // for example balance 20 against a total of 25.5 hides it.
                if (balance < (orderMoney + directMoney + postMoney - deductionMoney)) {
                    tv_nobalance.setVisibility(View.VISIBLE);
                    iv_balance.setVisibility(View.GONE);
                    iv_balance.setImageResource(R.mipmap.checkbox_round_dark);

                    payType = 0;
                    iv_balance.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                }
                else {
                    // Enough balance makes balance payment the default and overrides any earlier
                    // choice of Alipay or WeChat.
                    tv_nobalance.setVisibility(View.GONE);
                    iv_balance.setVisibility(View.VISIBLE);

                    payType = 1;
                    iv_balance.setImageResource(R.mipmap.checkbox_round_light);
                    iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                }

            }
        });

        et_remark = findViewById(R.id.et_remark);

        et_count = findViewById(R.id.et_count);
        // The filter's limits are set through static fields before the filter instance is attached
        // to et_count.
        CashierInputFilter.MAX_VALUE = Integer.MAX_VALUE;
        CashierInputFilter.POINTER_LENGTH = 4;
        et_count.setFilters(new InputFilter[]{new CashierInputFilter()});
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field counts as using no coins.
                if (s.toString().equals("")) {
                    deductionSousou = 0;
                } else {
                    // parseDouble reads whatever the cashier filter let through; a number that
                    // does not parse would throw out of this watcher.
                    deductionSousou = Double.parseDouble(s.toString());
                }

                // Typing beyond the coin balance drops the last character; setText calls this
                // watcher again with the shorter text, so the check repeats until it fits, e.g.
                // with 30 coins, typing "35" is cut back to "3".
                if (ssMoney < deductionSousou) {
                    et_count.setText(s.toString().substring(0,s.length() - 1));

                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    // BigDecimal.valueOf keeps the shortest decimal form of each double, so 30 −
                    // 3.5 shows as 26.5 without binary rounding noise.
                    tv_count.setText("飕飕币剩余（" + BigDecimal.valueOf(ssMoney).subtract(BigDecimal.valueOf(deductionSousou)) + "）");
                    // Coins are turned into money at the rate from the account query; for example
                    // 3 coins at 0.5 give 1.5, shown as ￥1.5.
                    deductionMoney = deductionSousou * percentage;
                    BigDecimal bg = new BigDecimal(deductionMoney);
                    tv_deduction.setText("￥" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

                    // Same zero floor and two-place rounding as in the switch listener, now with
                    // the new deduction.
                    if ((orderMoney + directMoney + postMoney - deductionMoney) < 0) {
                        tv_total.setText("￥0.00");
                    }
                    else {
                        BigDecimal bg1 = new BigDecimal(orderMoney + directMoney + postMoney - deductionMoney);
                        tv_total.setText("￥" + bg1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    }

                    // Same rule as in the switch listener: the balance option stays visible and
                    // selected only while the balance covers the new total.
                    if (balance < (orderMoney + postMoney + directMoney - deductionMoney)) {
                        tv_nobalance.setVisibility(View.VISIBLE);
                        iv_balance.setVisibility(View.GONE);
                        iv_balance.setImageResource(R.mipmap.checkbox_round_dark);

                        payType = 0;
                        iv_balance.setImageResource(R.mipmap.checkbox_round_dark);
                        iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                        iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                    }
                    else {
                        tv_nobalance.setVisibility(View.GONE);
                        iv_balance.setVisibility(View.VISIBLE);

                        payType = 1;
                        iv_balance.setImageResource(R.mipmap.checkbox_round_light);
                        iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                        iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                    }

                }

            }
        });


        // One listener instance serves all clickable views and picks its action from the view id.
        MyClick myClick = new MyClick();
        rl_bg_shou.setOnClickListener(myClick);
        tv_addBook_shou.setOnClickListener(myClick);
        tv_time.setOnClickListener(myClick);
        iv_balance.setOnClickListener(myClick);
        iv_alipay.setOnClickListener(myClick);
        iv_wechart.setOnClickListener(myClick);
        bt_pay.setOnClickListener(myClick);
        tv_total.setOnClickListener(myClick);
    }

    /**
     * Runs after onCreate and on every return to this screen, such as from the receiver and
     * address-book screens, so the receiver and the location-based delivery fee are refreshed each
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A saved receiver name selects the saved receiver and its coordinates; without one, the
        // user's own name and phone are used with the location held in MainActivity.
        if (!getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("name_shou_store", "").equals("")) {
            name = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("name_shou_store", "");
            phone = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("phone_shou_store", "");
            address = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("address_shou_store", "");
            addressDetail = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("addressDetail_shou_store", "");
            longitude = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("longitude_store", "");
            latitude = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("latitude_store", "");
        } else {
            name = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userName", "");
            phone = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userPhone", "");
            address = MainActivity.address_location;
            longitude = String.valueOf(MainActivity.longitude);
            latitude = String.valueOf(MainActivity.latitude);
        }

        // Empty name and phone show placeholder text; a phone number is shown with the +86 prefix.
        tv_name_shou.setText(name.equals("") ? "收件人姓名" : name);
        tv_phone_shou.setText(phone.equals("") ? "收件人电话" : "+86" + phone);
        // Unlike name and phone, the address falls back to the placeholder only on null; an empty
        // address shows as addressDetail alone.
        tv_address_shou.setText(address == null ? "收件人地址" : address + addressDetail);

        // Must come after the coordinates are set, because the fee request sends longitude and
        // latitude.
        getPostAmount();
    }

    /**
     * Assumes today and tomorrow are filled, which holds because time() calls this only from its
     * success branch after assigning both.
     */
    private void timePopupWindow() {
        View contentView = LayoutInflater.from(ConfirmStoreOrderActivity.this).inflate(R.layout.popupwindow_time, null);

        ListView lv_today = contentView.findViewById(R.id.lv_today);
        lv_today.setAdapter(new TodayAdapter());

        ListView lv_tomorrow = contentView.findViewById(R.id.lv_tomorrow);
        lv_tomorrow.setAdapter(new TomorrowAdapter());

        // The popup is full width and 800 pixels tall and is anchored to the bottom of the root
        // layout.
        final PopupWindow popupWindow_leaveType = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        //设置popupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_confirm_store_order), Gravity.BOTTOM, 0, 0);
        //添加popupWindow的关闭事件监听器
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        // Dims the activity window while the popup is open; poponDismissListener sets it back to
        // full opacity however the popup closes.
        backgroundAlpha(0.6f);

        //添加popupWindow中的ListView点击事件监听器
        lv_today.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 隐藏PopupWindow
                popupWindow_leaveType.dismiss();
                // The tapped position indexes the same array the adapter shows, and sendDate 1
                // marks a slot from today's list.
                tv_time.setText("今天  " + today[i]);
                sendTime = today[i];
                sendDate = 1;
            }
        });
        lv_tomorrow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 隐藏PopupWindow
                popupWindow_leaveType.dismiss();

                // Same as the today list, but sendDate 2 marks the slot as coming from tomorrow's
                // list.
                tv_time.setText("明天  " + tomorrow[i]);
                sendTime = tomorrow[i];
                sendDate = 2;
            }
        });
    }

    /**
     * Changes the alpha of this activity's window attributes: 0.6 while the time popup is shown
     * and 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Posts the user id to /account/find and, on code "0000", stores the coin balance, the money
     * balance and the coin-to-money percentage and shows them; it does not recompute the total or
     * the payment choice.
     */
    private void balance() {
        // TIMEOUT is set on the class, not on the config object, before each request; cacheTime 0
        // asks KJHttp for a fresh reply.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goUserIdBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/account/find", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    // The envelope's code and msg are read with Gson; on "0000" the data field is
                    // taken out again as a string and parsed into its own bean.
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject json = new JSONObject(t);
                            BackBalanceInquiryBean backBalanceInquiryBean = gson.fromJson(json.getString("data"), BackBalanceInquiryBean.class);

                            ssMoney = backBalanceInquiryBean.getSsMoney();
                            tv_count.setText("飕飕币剩余（" + ssMoney + "）");

                            balance = backBalanceInquiryBean.getBalance();
                            tv_balance.setText("余额（￥" + balance + "）支付");

                            percentage = backBalanceInquiryBean.getPercentage();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Fetches the delivery fee and distance for the current store and receiver location; this is
     * the only place postMoney is set, after which the total and payment choice are recomputed.
     */
    private void getPostAmount() {
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmStoreOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoPostAmountBean goPostAmountBean = new GoPostAmountBean();
        goPostAmountBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goPostAmountBean.setMerchantUserId(getIntent().getStringExtra("storeId"));
        goPostAmountBean.setLongitude(longitude);
        goPostAmountBean.setLatitude(latitude);

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goPostAmountBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/order/getPostAmount", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // Dismissed before parsing, so the dialog closes even if the reply cannot be read.
                shapeLoadingDialog.dismiss();

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject json = new JSONObject(t);
                            BackPostAmountBean backPostAmountBean = gson.fromJson(json.getString("data"), BackPostAmountBean.class);

                            postMoney = backPostAmountBean.getPostAmount();

                            // Same zero floor, rounding and balance rule as in the switch and coin
                            // listeners, now using the new fee.
                            if ((orderMoney + directMoney + postMoney - deductionMoney) < 0) {
                                tv_total.setText("￥0.00");
                            }
                            else {
                                BigDecimal bg = new BigDecimal(orderMoney + directMoney + postMoney - deductionMoney);
                                tv_total.setText("￥" + bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                            }

                            if (balance < (orderMoney + postMoney + directMoney - deductionMoney)) {
                                tv_nobalance.setVisibility(View.VISIBLE);
                                iv_balance.setVisibility(View.GONE);
                                iv_balance.setImageResource(R.mipmap.checkbox_round_dark);

                                payType = 0;
                                iv_balance.setImageResource(R.mipmap.checkbox_round_dark);
                                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                            }
                            else {
                                tv_nobalance.setVisibility(View.GONE);
                                iv_balance.setVisibility(View.VISIBLE);

                                payType = 1;
                                iv_balance.setImageResource(R.mipmap.checkbox_round_light);
                                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                            }

                            // tv_instance keeps the distance text, which the total detail dialog
                            // later reads back.
                            tv_distributionFee.setText("配送费：￥" + postMoney );
                            tv_instance.setText("距离：" + backPostAmountBean.getInstance() + "公里");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                shapeLoadingDialog.dismiss();

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Runs from the pay button when balance payment is chosen: it reloads funds and only calls
     * confirmPayment when the coins still cover deductionSousou and the balance still covers the
     * total.
     */
    private void balanceAgain() {
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmStoreOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goUserIdBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/account/find", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // Dismissed first so the following checks, dialogs or the next request start with
                // no loading dialog of this call left open.
                shapeLoadingDialog.dismiss();

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject json = new JSONObject(t);
                            BackBalanceInquiryBean backBalanceInquiryBean = gson.fromJson(json.getString("data"), BackBalanceInquiryBean.class);

                            ssMoney = backBalanceInquiryBean.getSsMoney();
                            balance = backBalanceInquiryBean.getBalance();
                            percentage = backBalanceInquiryBean.getPercentage();

                            tv_balance.setText("余额（￥" + balance + "）支付");

                            // Coins spent elsewhere in the meantime stop the order here; for
                            // example 20 coins left against 25 entered shows the dialog and no
                            // order is created.
                            if (ssMoney < deductionSousou) {
                                new AlertDialog.Builder(ConfirmStoreOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                                        .setTitle("温馨提示")
                                        .setMessage("飕飕币不足，请重新确认订单。\n具体原因：当前飕飕币剩余" + ssMoney + "，抵扣使用飕飕币" + deductionSousou)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                // deductionMoney is not recomputed from the refreshed percentage;
                                // the comparison uses the value from the last coin edit.
                                if (balance < (orderMoney + postMoney + directMoney - deductionMoney)) {
                                    tv_nobalance.setVisibility(View.VISIBLE);
                                    iv_balance.setVisibility(View.GONE);
                                    iv_balance.setImageResource(R.mipmap.checkbox_round_dark);

                                    payType = 0;
                                }
                                else {
                                    tv_nobalance.setVisibility(View.GONE);
                                    iv_balance.setVisibility(View.VISIBLE);

                                    payType = 1;
                                    iv_balance.setImageResource(R.mipmap.checkbox_round_light);
                                    iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                                    iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                                }

                                // The visibility of tv_nobalance, set just above, decides whether
                                // to stop or go on to create the order.
                                if (tv_nobalance.getVisibility() == View.VISIBLE) {
                                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "余额不足，请选择其他付款方式", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    confirmPayment();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                shapeLoadingDialog.dismiss();

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Builds the order from the screen's state and posts it to /order/merchantOrder; on "0000" it
     * keeps orderCode and starts the payment step that matches payType.
     */
    private void confirmPayment() {
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmStoreOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoConfirmStorePaymentBean goConfirmStorePaymentBean = new GoConfirmStorePaymentBean();
        goConfirmStorePaymentBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goConfirmStorePaymentBean.setMerchantUserId(getIntent().getStringExtra("storeId"));
        goConfirmStorePaymentBean.setSendTime(sendTime);
        goConfirmStorePaymentBean.setIsToday(sendDate);
        // Direct send goes to the server as 1 when switched on and 2 when off.
        if (switch_direct.isChecked()) {
            goConfirmStorePaymentBean.setIsDirectSend(1);
        } else {
            goConfirmStorePaymentBean.setIsDirectSend(2);
        }
        goConfirmStorePaymentBean.setRemarks(et_remark.getText().toString());
        goConfirmStorePaymentBean.setPaymentMethod(payType);
        // The amount is the displayed total without its leading currency sign, e.g. "￥25.5" is
        // sent as "25.5", so it carries the label's rounding and zero floor.
        goConfirmStorePaymentBean.setAmount(tv_total.getText().toString().substring(1,tv_total.getText().toString().length()));
        goConfirmStorePaymentBean.setPostAmount(postMoney);
        goConfirmStorePaymentBean.setDeductionSousou(deductionSousou);
        goConfirmStorePaymentBean.setDeductionMoney(deductionMoney);
        goConfirmStorePaymentBean.setName(name);
        goConfirmStorePaymentBean.setPhone(phone);
        // The address sent is the label text, i.e. address plus addressDetail, or the placeholder
        // when address was null.
        goConfirmStorePaymentBean.setAddressLocation(tv_address_shou.getText().toString());
        goConfirmStorePaymentBean.setLongitude(longitude);
        goConfirmStorePaymentBean.setLatitude(latitude);
        goConfirmStorePaymentBean.setOrderList(commodityList);
        // The deduction amount is likewise taken from its label with the first character dropped.
        goConfirmStorePaymentBean.setDkAmount(tv_deduction.getText().toString().substring(1,tv_deduction.getText().toString().length()));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goConfirmStorePaymentBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/order/merchantOrder", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                shapeLoadingDialog.dismiss();

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject json = new JSONObject(t);
                            BackConfirmStorePaymentBean backConfirmStorePaymentBean = gson.fromJson(json.getString("data"), BackConfirmStorePaymentBean.class);

                            // Kept before branching because the balance, Alipay and WeChat
                            // requests all identify the order by this code.
                            orderCode = backConfirmStorePaymentBean.getOrderCode();

                            // Balance payment: with the no-password setting it goes straight to
                            // orderState; with a pay password set it asks for it; otherwise it
                            // opens ResetPasswordActivity with passwordType 1 and sends no payment
                            // request from this screen.
                            if (payType == 1) {
                                if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isNoPassword", 0) == 1) {
                                    orderState();
                                } else {
                                    if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                                        payDialog();
                                    } else {
                                        Intent i = new Intent(ConfirmStoreOrderActivity.this, ResetPasswordActivity.class);
                                        i.putExtra("passwordType", 1);
                                        startActivity(i);
                                    }
                                }
                            } else if (payType == 2){
                                alipay();
                            } else if (payType == 3){
                                weChart();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Sends orderCode and the displayed total to the Alipay endpoint, takes data.orderString from
     * the reply and runs the Alipay SDK on a worker thread, handing the result map to mHandler.
     */
    private void alipay() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoPayBean goPayBean = new GoPayBean();
        goPayBean.setOutTradeNo(orderCode);
        goPayBean.setTotalFee(tv_total.getText().toString().substring(1,tv_total.getText().toString().length()));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goPayBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        // Posts to a fixed host instead of Constant.getServiceUrl() and reads the raw body without
        // the percent-decoding or "0000" check used by the other requests.
        kjh.post("https://www.store.example/api" + "/AliPay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    JSONObject json = new JSONObject(t);
                    String data = json.getString("data");

                    JSONObject json1 = new JSONObject(data);
                    final String data1 = json1.getString("orderString");

                    // payV2 blocks until the Alipay flow ends, so it runs on its own thread rather
                    // than the main thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ConfirmStoreOrderActivity.this);
                            Map<String, String> result = alipay.payV2(data1, true);

                            // The result is passed as a message with what 0, the only case
                            // mHandler handles, so the UI is updated on the main thread.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // PayResult wraps the SDK's result map and exposes its status code.
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "支付成功", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                        // On success the order list opens and this screen finishes; on failure the
                        // screen stays so the user can try again.
                        Intent intent = new Intent(ConfirmStoreOrderActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "支付失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts the displayed total from yuan to fen, asks the WeChat endpoint for prepay data and
     * passes it to the WeChat SDK.
     */
    private void weChart(){
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoPayBean goPayBean = new GoPayBean();
        goPayBean.setOutTradeNo(orderCode);
        // Strips the currency sign and scales to fen; for example "￥0.29" gives
        // 28.999999999999996, which Math.round turns into 29.
        Double d = 100.0*Double.parseDouble(tv_total.getText().toString().substring(1,tv_total.getText().toString().length()));

        // 金额换算为分，四舍五入避免浮点误差
        goPayBean.setTotalFee(String.valueOf(Math.round(d)));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goPayBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post("https://www.store.example/api" + "/weipay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    JSONObject json = new JSONObject(t);
                    String data = json.getString("data");

                    JSONObject json1 = new JSONObject(data);
                    //微信支付
                    IWXAPI api = WXAPIFactory.createWXAPI(ConfirmStoreOrderActivity.this, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");

                    // Every field except packageValue and extData comes from the server reply, and
                    // a missing key throws a JSONException into the catch below.
                    PayReq req = new PayReq();
                    req.appId = json1.getString("appid");
                    req.partnerId = json1.getString("partnerid");
                    req.prepayId = json1.getString("prepayid");
                    req.nonceStr = json1.getString("noncestr");
                    req.timeStamp = json1.getString("timestamp");
                    // "Sign=WXPay" is the fixed package value the WeChat SDK expects for app
                    // payments.
                    req.packageValue = "Sign=WXPay";
                    req.sign = json1.getString("sign");
                    req.extData = "app data"; // optional
                    // The screen finishes right after handing the request to WeChat, so it never
                    // receives the payment result itself.
                    api.sendReq(req);
                    ConfirmStoreOrderActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Reports a finished balance payment for orderCode to /order/payAfterHandler; on "0000" it
     * opens the order list and finishes this screen.
     */
    private void orderState() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoOrderStateBean goOrderStateBean = new GoOrderStateBean();
        goOrderStateBean.setId(orderCode);

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goOrderStateBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/order/payAfterHandler", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        Intent intent = new Intent(ConfirmStoreOrderActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks for the pay password in a grid view; gpv is kept in a field because checkPayPassword
     * reads the entered value from it.
     */
    private void payDialog() {
        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(ConfirmStoreOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        DialogBuilder.setTitle("请输入支付密码：");
        View view = LayoutInflater.from(ConfirmStoreOrderActivity.this).inflate(R.layout.dialog_paypassword, null);
        DialogBuilder.setView(view);

        gpv = (GridPasswordView)view.findViewById(R.id.pswView);
        // Cleared each time so a new dialog never shows an earlier entry.
        gpv.clearPassword();

        DialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Entries shorter than six characters are rejected on this side and no request is
                // sent; the dialog is already closed, so the user must press pay again.
                dialog.dismiss();
                if (gpv.getPassWord().length() < 6) {
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "格式错误，请重新输入", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    checkPayPassword();
                }
            }
        });
        DialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back cannot close the dialog; only the two buttons can, and cancelling leaves the
        // created order without a payment request.
        DialogBuilder.setCancelable(false);
        DialogBuilder.show();

    }

    /**
     * Posts the user id and the entered password to /user/verifyPayPassword; on "0000" it goes on
     * to orderState, otherwise it shows the server's message.
     */
    private void checkPayPassword(){
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmStoreOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoCheckPayPasswordBean goCheckPayPasswordBean = new GoCheckPayPasswordBean();
        goCheckPayPasswordBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goCheckPayPasswordBean.setPayPassword(gpv.getPassWord().toString());

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goCheckPayPasswordBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/user/verifyPayPassword", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                shapeLoadingDialog.dismiss();

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        orderState();
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            };
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                shapeLoadingDialog.dismiss();

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Loads today's and tomorrow's delivery slots for this store (orderType 2) and opens the time
     * popup on success; every tap on tv_time requests them again.
     */
    private void time() {
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmStoreOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoTimeBean goTimeBean = new GoTimeBean();
        goTimeBean.setOrderType(2);
        goTimeBean.setMerchantUserId(getIntent().getStringExtra("storeId"));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goTimeBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() +"/order/getTimes", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                shapeLoadingDialog.dismiss();

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject json = new JSONObject(t);
                            BackTimeBean backTimesBean = gson.fromJson(json.getString("data"), BackTimeBean.class);

                            today = backTimesBean.getTodayTimes();
                            tomorrow = backTimesBean.getTomorrowTimes();

                            // Opened only after both arrays are assigned, which the popup's
                            // adapters need.
                            timePopupWindow();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                shapeLoadingDialog.dismiss();

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Loads the delivery price table and shows it in a dialog; it is opened from the toolbar menu
     * item with id 100.
     */
    private void priceList() {
        shapeLoadingDialog = new ShapeLoadingDialog(ConfirmStoreOrderActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // The only request here with a non-zero cacheTime, so repeated taps may be answered from
        // KJHttp's cache.
        config.cacheTime = 5;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));

        final Gson gson = new Gson();
        String jsonstr = gson.toJson(goUserIdBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonstr);
        kjh.post(Constant.getServiceUrl() + "/order/getPostMoney", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                shapeLoadingDialog.dismiss();

                try {
                    //解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject json = new JSONObject(t);
                            BackPriceListBean priceListBean = gson.fromJson(json.getString("data"), BackPriceListBean.class);

                            new AlertDialog.Builder(ConfirmStoreOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                                    .setTitle("配送费价格表")
                                    .setMessage("基准重量（公斤）：" + priceListBean.getStandardWeight()
                                            + "\n基准距离（公里）：" + priceListBean.getStandardDistance()
                                            + "\n基准重量金额（元）：" + priceListBean.getStandardWeightMoney()
                                            + "\n基准距离金额（元）：" + priceListBean.getStandardDistanceMoney()
                                            + "\n超重每公斤金额（元）：" + priceListBean.getOverweightMoney()
                                            + "\n超出每公里金额（元）：" + priceListBean.getOverdistanceMoney())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                shapeLoadingDialog.dismiss();

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Handles payment-method icons, the pay button, receiver entry, time selection and the total
     * detail dialog, selected by the clicked view's id.
     */
    public class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Reachable only while the balance covers the total, because otherwise the balance
                // icon is GONE and cannot be tapped.
                case R.id.iv_balance:
                    payType = 1;
                    iv_balance.setImageResource(R.mipmap.checkbox_round_light);
                    iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                    break;
                case R.id.iv_alipay:
                    payType = 2;
                    iv_balance.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                    iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
                    break;
                case R.id.iv_wechart:
                    payType = 3;
                    iv_balance.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
                    iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                    break;
                case R.id.bt_pay:
                    // Taps for which FastClick.isFastClick() returns true are ignored, so quick
                    // repeated taps do not start several orders.
                    if (!FastClick.isFastClick()) {
                        // Only the receiver name is checked before paying; phone and address are
                        // not.
                        if (name.equals("")) {
                            final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请填写地址信息", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            if (payType == 1) {
                                balanceAgain();
                            } else if (payType == 2){
                                // The three strings cover how a zero total can be spelled in the
                                // label; a zero total cannot go through Alipay or WeChat, so the
                                // user is sent to balance payment.
                                if (tv_total.getText().toString().equals("￥0.0") || tv_total.getText().toString().equals("￥0.00") || tv_total.getText().toString().equals("￥0")) {
                                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请选择余额支付", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    confirmPayment();
                                }
                            } else if (payType == 3){
                                if (tv_total.getText().toString().equals("￥0.0") || tv_total.getText().toString().equals("￥0.00") || tv_total.getText().toString().equals("￥0")) {
                                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请选择余额支付", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    confirmPayment();
                                }
                            } else {
                                // Reached when payType is 0, e.g. after the balance option was
                                // hidden and no other method was chosen.
                                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_confirm_store_order), "请选择一种付款方式", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ConfirmStoreOrderActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                        }
                    }
                    break;
                case R.id.rl_bg_shou:
                    // Opens the receiver form with type 11; onResume reloads the receiver fields
                    // when this screen returns.
                    Intent intent = new Intent(ConfirmStoreOrderActivity.this, PerfectInformationActivity.class);
                    intent.putExtra("perfectInformationType",11);
                    startActivity(intent);
                    break;
                case R.id.tv_addBook_shou:
                    // Opens the address book with type 111; the choice is picked up by onResume on
                    // return.
                    Intent intent1 = new Intent(ConfirmStoreOrderActivity.this, AddressBookActivity.class);
                    intent1.putExtra("addressBookType", 111);
                    startActivity(intent1);
                    break;
                case R.id.tv_time:
                    time();
                    break;
                case R.id.tv_total:
                    // Shows the raw amounts without rounding, plus the distance text from
                    // tv_instance, as the breakdown of the displayed total.
                    new AlertDialog.Builder(ConfirmStoreOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self)
                            .setTitle("明细")
                            .setMessage("商品金额：￥" + orderMoney + "\n直拿直送：￥" + directMoney + "\n配送费：￥" + postMoney + "\n" + tv_instance.getText().toString() + "\n抵扣：￥" + deductionMoney)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
            }
        }
    }

    /**
     * Lists the order's items from commodityList, reusing row views through a ViewHolder stored as
     * the view's tag.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commodityList.size();
        }
        @Override
        public Object getItem(int i) {
            return commodityList.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater lf = getLayoutInflater();
            ViewHolder viewHolder = null;
            if (view == null) {
                // A new row is inflated only when the list gives no view to reuse; its holder is
                // tagged here and read back on later calls.
                view = lf.inflate(R.layout.listview_item_commodity,viewGroup,false);
                viewHolder = new ViewHolder();
                viewHolder.iv_picture = view.findViewById(R.id.iv_picture);//获取该布局内的图片视图
                viewHolder.tv_name = view.findViewById(R.id.tv_name);//商品名称
                viewHolder.tv_price = view.findViewById(R.id.tv_price);
                viewHolder.tv_count = view.findViewById(R.id.tv_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The item picture address is the fixed host prefix joined with the item's relative
            // picture path.
            Glide.with(ConfirmStoreOrderActivity.this).load("http://www.store.example" + commodityList.get(i).getPicture()).placeholder(R.drawable.edittext_bg).into(viewHolder.iv_picture);
            // Concatenating with "" turns the value into text, so a null name would display as
            // "null".
            viewHolder.tv_name.setText("" + commodityList.get(i).getProductName());
            viewHolder.tv_price.setText("￥" + commodityList.get(i).getProductPrice());
            viewHolder.tv_count.setText("x" + commodityList.get(i).getCount());
            return view;
        }
    }

    /**
     * Holds the item row's views so getView does not look them up again for reused rows.
     */
    public class ViewHolder {
        ImageView iv_picture;
        TextView tv_name,tv_price,tv_count;
    }

    /**
     * Shows today's slot strings; it needs today to be non-null when the list asks for its count.
     */
    private class TodayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return today.length;
        }
        @Override
        public Object getItem(int i) {
            return today[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(ConfirmStoreOrderActivity.this.getApplicationContext()).inflate(R.layout.listview_item_popupwindow_time,parent,false);
                viewHolder = new ViewHolder1();
                viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            }else {
                viewHolder = (ViewHolder1) convertView.getTag();
            }
            viewHolder.tv_time.setText("" + today[position]);
            // The holder is tagged on every call, for new and reused rows alike.
            convertView.setTag(viewHolder);
            return convertView;
        }
    }
    /**
     * Holds the single time label of a slot row, shared by both time adapters.
     */
    public class ViewHolder1 {
        TextView tv_time;
    }

    /**
     * Same as TodayAdapter, but over the tomorrow array.
     */
    private class TomorrowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tomorrow.length;
        }
        @Override
        public Object getItem(int i) {
            return tomorrow[i];
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(ConfirmStoreOrderActivity.this.getApplicationContext()).inflate(R.layout.listview_item_popupwindow_time,parent,false);
                viewHolder = new ViewHolder1();
                viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            }else {
                viewHolder = (ViewHolder1) convertView.getTag();
            }
            viewHolder.tv_time.setText("" + tomorrow[position]);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }

    //事件监听器：
    public class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Brings the window back to full opacity after the time popup closes, undoing the dimming
         * set when it opened.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Adds a price-table action with item id 100, always shown in the toolbar;
     * onOptionsItemSelected matches that id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0,100,0,"价格表").setTitle("价格表").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    //toolbar中的按钮事件选择
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and id 100 opens the price table; both cases still
        // pass on to the superclass.
        switch (item.getItemId()){
            case android.R.id.home :
                finish();
                break;
            case 100:
                priceList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the static reference so it no longer points at a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        confirmStoreOrderActivity = null;
    }
}
