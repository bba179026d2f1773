/*
 * Shows the signed-in user's wallet and drives every money action on it: recharging the balance,
 * transferring or withdrawing coins, and withdrawing sales money. Each time the screen becomes
 * visible it sends three requests to the service: one for the authentication state, one for the
 * wallet totals and one for the list of held currencies. The wallet reply fills the fields that
 * later validate popup input: coin balance, sales money, conversion percentage, minimum withdrawal
 * and fee text. Spending actions may go through a pay-password dialog. In that case popFlag and
 * payType record which popup and which channel started the flow, so the result of the password
 * check can resume the right action.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackCureencyDataBean;
import com.garrono.tusousou.bean.BackIsAuthenticationBean;
import com.garrono.tusousou.bean.BackMyWalletBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoBackBTBCzBean;
import com.garrono.tusousou.bean.GoBalanceRechargeBean;
import com.garrono.tusousou.bean.GoCheckPayPasswordBean;
import com.garrono.tusousou.bean.GoPayBean;
import com.garrono.tusousou.bean.GoTransferAndPresentationBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.CashierInputFilter;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PayResult;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.XListView;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 新软件的我的钱包
 */
public class NewMyWalletActivity extends MyBaseActivity {
    private ImageView iv_fanhui;
    private TextView tv_order, tv_balance, tv_xiaoshoujine, tv_chongzhi, tv_xiaoshoutixian;
    /**
     * Pattern for the transfer recipient's phone: a 1, then one of 3, 4, 5, 7 or 8, then exactly
     * nine more digits. For example, an 11-digit string starting "13" matches, while one starting
     * "12", or any 10-digit string, does not. String.matches must match the whole input, so extra
     * characters before or after also fail.
     */
    private String telRegex = "[1][34578]\\d{9}";

    private XListView myCurrency_listview;
    private ShapeLoadingDialog shapeLoadingDialog;
    private EditText et_sousou_zhuanrang, et_phone_zhuanrang, et_sousou_tixian, et_sousou_tixian1, et_number_xiaoshoutixian;
    /**
     * Filled from the wallet reply. sousou is the coin balance that caps transfers and coin
     * withdrawals, percentage is the factor that converts coins to money in the preview labels,
     * and saleMoney caps sales withdrawals. All three stay 0 until that reply arrives, so any
     * positive amount entered before then fails the "> sousou" or "> saleMoney" check.
     */
    private double sousou = 0, percentage = 0, saleMoney = 0;
    /**
     * Records which popup asked for the pay-password dialog, so checkPayPassword can resume it: 1
     * transfer, 2 coin withdrawal to balance, 3 sales withdrawal, 4 coin withdrawal to an external
     * account. Any other value, including the initial 0, ends in the last branch of
     * checkPayPassword.
     */
    private int popFlag = 0;
    /**
     * Recharge amount field. Its text is read again by balanceRecharge, alipay and weChart after
     * the popup has been dismissed, so the field must still point at the view from the most recent
     * recharge popup.
     */
    public EditText et_number;
    /**
     * Static, so it outlives this instance. weChart sets it to 1 once the prepay reply has been
     * parsed, right before the request is handed to the WeChat SDK.
     */
    public static int flag = 0;

    /**
     * Filled only by initdata from the recharge-address reply; btbQrcodeUrl gets a random id query
     * appended there.
     */
    private String orderId, commpanyAddress, btbQrcodeUrl;// BTB充值

    private NewMyWalletListAdapter adapter;
    /**
     * Same list object the adapter receives. The adapter's addList appends into this very list,
     * because the constructor stores the reference rather than a copy.
     */
    private List<BackCureencyDataBean.CureencyDataBean> userCashBalance;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Kept as a field so checkPayPassword can read the digits after the dialog that held the view
     * has been dismissed.
     */
    private GridPasswordView gpv;
    private LinearLayout ll_xiaoshoujine,ll_top;
    private TextView tv_close;
    /**
     * Text from the wallet reply, shown in the recharge popup (reward) and in both
     * external-withdrawal popups (withdraw, the fee). reward keeps its previous value when the
     * reply carries null, so the label never reads "null"; withdraw is copied as-is.
     */
    private String reward = "",withdraw="";
    /**
     * Lower bound for coin withdrawals to Alipay or WeChat; shown as the field hint and checked in
     * popupWindow_tixian1 before the balance check.
     */
    private double miniSousouAmount = 0;

    /**
     * Registers the activity in PublicWay's shared list before building the views, so code
     * elsewhere holding that list can reach this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_wallet);
        PublicWay.activityList.add(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The three requests run on every onStart rather than in onCreate, so balances, the sales
        // row and authentication flags are reloaded when the user comes back from the password,
        // cash-application, authentication or recharge screens this activity opens. They run
        // independently, and their callbacks may arrive in any order.
        isAuthentication();
        myWallet();
        cashUserBalance();
    }

    /**
     * Looks up the views, wires one shared MyClick to the action buttons and sets up
     * pull-to-refresh. It must run before onStart's requests, whose callbacks write into these
     * fields.
     */
    private void initView() {
        TextView tv_pp = findViewById(R.id.tv_pp);
        // Puts the view in the selected state, which TextView needs before it will scroll text in
        // marquee mode when its layout asks for that.
        tv_pp.setSelected(true);
        tv_balance = findViewById(R.id.tv_balance);
        tv_xiaoshoujine = findViewById(R.id.tv_xiaoshoujine);
        tv_chongzhi = findViewById(R.id.tv_chongzhi);
        tv_xiaoshoutixian = findViewById(R.id.tv_xiaoshoutixian);
        ll_xiaoshoujine = findViewById(R.id.ll_xiaoshoujine);
        iv_fanhui = findViewById(R.id.iv_fanhui);
        tv_order = findViewById(R.id.tv_order);

        MyClick myClick = new MyClick();
        tv_order.setOnClickListener(myClick);
        iv_fanhui.setOnClickListener(myClick);
        tv_chongzhi.setOnClickListener(myClick);
        tv_xiaoshoutixian.setOnClickListener(myClick);
        findViewById(R.id.tv_zhuanrang).setOnClickListener(myClick);
        findViewById(R.id.tv_tixian).setOnClickListener(myClick);

        myCurrency_listview = findViewById(R.id.myCurrency_listview);
        mSwipeRefreshWidget = findViewById(R.id.item_card);
        mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);
        // Turns off load-more on the XListView; the whole list comes back in one reply, so only
        // pull-down refresh is offered.
        myCurrency_listview.setPullLoadEnable(false);
        // Starts the spinner by hand because onStart's cashUserBalance runs without a pull
        // gesture; the request's callbacks turn it off.
        mSwipeRefreshWidget.setRefreshing(true);

        // The top banner starts visible on every creation; tv_close only hides it, and nothing
        // here shows it again during this instance.
        ll_top = findViewById(R.id.ll_top);
        ll_top.setVisibility(View.VISIBLE);
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_top.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 用户持有数字资产列表
     */
    private void cashUserBalance() {
        // The timeout is a static on HttpConfig, so each request method sets it to 8000 right
        // before building its own config. cacheTime 0 keeps replies from being served out of the
        // library cache.
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUserIdBean bean = new GoUserIdBean();
        // The user id comes from the "TUSOUSOU" preferences, with an empty string when none is
        // stored; the request is sent either way.
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        System.out.println("我币种列表接口----输入值：" + strJSON);
        params.put("params", strJSON);
        System.out.println("我的币种列表接口----地址：" + Constant.getServiceUrl().concat("/user/cashUserBalance"));
        // Unlike most other requests in this class, this one posts only "params" and no "appkey".
        kjh.post(Constant.getServiceUrl().concat("/user/cashUserBalance"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Clears both refresh indicators before parsing, so a reply that fails to parse
                // still stops the spinner.
                mSwipeRefreshWidget.setRefreshing(false);
                myCurrency_listview.stopRefresh();
                try {
                    System.out.println("我的币种列表接口----返回值：" + t);
                    // Replaces every '%' not followed by two hex digits with "%25" before
                    // URL-decoding, because URLDecoder throws on a malformed escape. For example,
                    // "rate 50%" becomes "rate 50%25" and decodes back to "rate 50%", while "%E4"
                    // is left alone and decoded as usual.
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    // Only the "0000" reply reaches the data parsing; any other code shows the
                    // server's msg in a snackbar.
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("我的币种列表接口----成功：" + backRespondBean.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(strDecode);
                            String strJSONData = jsonObject.getString("data");
                            BackCureencyDataBean backCashBalanceBean = gson.fromJson(strJSONData, BackCureencyDataBean.class);
                            userCashBalance = backCashBalanceBean.getUserCashBalance();

                            // A fresh adapter is built on every successful reply, so a refresh
                            // replaces the rows wholesale. When the list is null or empty, nothing
                            // is set and the rows from the previous load stay on screen.
                            if (userCashBalance != null && userCashBalance.size() > 0) {
                                adapter = new NewMyWalletListAdapter(NewMyWalletActivity.this, userCashBalance);
                                myCurrency_listview.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                mSwipeRefreshWidget.setRefreshing(false);
                                myCurrency_listview.stopRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("我的币种列表接口----失败：" + backRespondBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            // Covers transport failures such as a timeout; it must also stop both refresh
            // indicators, or the spinner would keep turning after a failed pull.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("我的币种列表接口----返回值：" + strMsg);
                mSwipeRefreshWidget.setRefreshing(false);
                myCurrency_listview.stopRefresh();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks where a coin withdrawal should go: index 0 opens the withdraw-to-balance popup, index 1
     * the withdraw-to-Alipay-or-WeChat popup. The preselected index 0 does nothing on its own;
     * only a tap runs the listener, which opens the popup and then dismisses the chooser.
     */
    private void taskPictureDialog() {
        final String[] items = {"提现到余额", "提现到支付宝或微信"};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewMyWalletActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        dialogBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    popupWindow_tixian();
                } else {
                    popupWindow_tixian1();
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * 我的钱包
     */
    private void myWallet() {
        // Loads the wallet totals. Its success branch fills the fields that every popup's
        // validation and preview labels depend on, and it runs again after a payment or transfer
        // succeeds.
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUserIdBean bean = new GoUserIdBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        System.out.println("我的钱包接口----输入值：" + strJSON);
        params.put("params", strJSON);
        params.put("appkey", Constant.getAppKey());
        System.out.println("我的钱包接口----地址：" + Constant.getServiceUrl().concat("/user/wallat"));
        kjh.post(Constant.getServiceUrl().concat("/user/wallat"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("我的钱包接口----返回值：" + t);
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("我的钱包接口----成功：" + backRespondBean.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(strDecode);
                            String strJSONData = jsonObject.getString("data");
                            BackMyWalletBean myWalletBean = gson.fromJson(strJSONData, BackMyWalletBean.class);
                            // Numbers are shown by string concatenation, so a balance of 12.5
                            // displays as "12.5", without padding to two decimals.
                            tv_balance.setText(myWalletBean.getBalance() + "");
                            // Only stored, not displayed: the coin balance is used solely by the
                            // transfer and withdrawal checks.
                            sousou = myWalletBean.getSsMoney();
                            tv_xiaoshoujine.setText(myWalletBean.getSaleMoney() + "");
                            saleMoney = myWalletBean.getSaleMoney();
                            percentage = myWalletBean.getPercentage();
                            if (myWalletBean.getRechargeRule()!=null){
                                reward = myWalletBean.getRechargeRule();
                            }
                            withdraw = myWalletBean.getWithdraw();
                            // Read as a number, so the popup hint built from it shows something
                            // like "最小提现额度10.0个飕飕币" when the reply gives 10.
                            miniSousouAmount = myWalletBean.getMinimumAmount();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("我的钱包接口----失败：" + backRespondBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("我的钱包接口----返回值：" + strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * The selected channel, shared by the recharge popup and both external-withdrawal popups: 1
     * means Alipay and 2 means WeChat. It is a field, not a local, because checkPayPassword reads
     * it after the popup has closed.
     */
    private int payType = 1;

    /**
     * 充值pop
     */
    private void popupWindow_chongzhi() {
        // Reset on every open so a WeChat choice left over from an earlier popup does not carry
        // into this one.
        payType = 1;
        final View view = LayoutInflater.from(NewMyWalletActivity.this).inflate(R.layout.popupwindow_chongzhi, null);
        et_number = view.findViewById(R.id.et_number);
        // The filter limits are static fields, so each popup sets them right before creating its
        // own filter. Recharge allows amounts up to Integer.MAX_VALUE with two decimal places,
        // whereas the coin popups use 999999 and four.
        CashierInputFilter.MAX_VALUE = Integer.MAX_VALUE;
        CashierInputFilter.POINTER_LENGTH = 2;
        et_number.setFilters(new InputFilter[]{new CashierInputFilter()});
        final ImageView iv_alipay = view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = view.findViewById(R.id.iv_wechart);
        TextView tv_quxiao = view.findViewById(R.id.tv_cancel);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);
        TextView tv_reward = view.findViewById(R.id.tv_reward);
        // The reward text comes from the last wallet reply; it is empty until that reply arrives,
        // so the label then shows only its prefix.
        tv_reward.setText("充值奖励政策："+reward);
        WindowManager m = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        // Height is half the screen, e.g. 960 px on a 1920 px tall display; the other popups use a
        // fixed 800 px.
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, heightPixels/2, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of the activity's root view; the dismiss listener and the 0.6
        // dimming go together, because the dimming stays until onDismiss restores full alpha.
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet_new), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, then a zero value, then the charge. Strings
                // such as "0", "0.0" or "0.00" all parse to 0.0 and are rejected by the second
                // check.
                if (et_number.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_chongzhi), "请输入充值金额", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_number.getText().toString()) == 0.00) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_chongzhi), "充值金额不能为0", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    popupWindow_leaveType.dismiss();
                    // Maps the checkbox choice to the server's recharge type: payType 1 sends "2",
                    // which balanceRecharge later routes to Alipay, and anything else sends "3",
                    // which routes to WeChat.
                    if (payType == 1) {
                        balanceRecharge("2");
                    } else {
                        balanceRecharge("3");
                    }
                }
            }
        });
    }

    /**
     * 转让pop
     */
    private void popupWindow_zhuanrang() {
        // Transfer popup. It checks the phone format, then the coin amount against sousou, and
        // finally chooses between no-password transfer, the password dialog and the set-password
        // screen.
        final View view = LayoutInflater.from(NewMyWalletActivity.this).inflate(R.layout.popupwindow_zhuanrang, null);
        et_phone_zhuanrang = view.findViewById(R.id.et_phone);
        et_sousou_zhuanrang = view.findViewById(R.id.et_sousou);
        // Coin amounts allow four decimal places and up to 999999; see the note on the recharge
        // popup about resetting these static limits.
        CashierInputFilter.MAX_VALUE = 999999;
        CashierInputFilter.POINTER_LENGTH = 4;
        et_sousou_zhuanrang.setFilters(new InputFilter[]{new CashierInputFilter()});
        TextView tv_quxiao = view.findViewById(R.id.tv_cancel);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet_new), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is validated first, so an empty or malformed number is reported even
                // when the amount field is also empty.
                if (!et_phone_zhuanrang.getText().toString().matches(telRegex)) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "请输入正确的手机号", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    if (et_sousou_zhuanrang.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "请输入转让飕飕币", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (Double.parseDouble(et_sousou_zhuanrang.getText().toString()) == 0.00) {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "转让飕飕币不能为0", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (Double.parseDouble(et_sousou_zhuanrang.getText().toString()) > sousou) {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "飕飕币不足", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        // The popup is dismissed before the next step, but the fields keep their
                        // text, which transferAndPresentation or checkPayPassword reads
                        // afterwards.
                        popupWindow_leaveType.dismiss();
                        //判断是否有免密支付
                        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isNoPassword", 0) == 1) {
                            //有免密支付
                            transferAndPresentation(1, et_sousou_zhuanrang.getText().toString(), et_phone_zhuanrang.getText().toString());
                        } else {
                            //是否设置过密码
                            if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                                // Set before payDialog so that a successful password check calls
                                // transferAndPresentation(1, ...) with this popup's amount and
                                // phone.
                                popFlag = 1;
                                //输入支付密码
                                payDialog();
                            } else {
                                //放到设置密码的页面
                                Intent intent = new Intent(NewMyWalletActivity.this, ResetPasswordActivity.class);
                                // Opens the password screen with passwordType 1; the pending
                                // transfer is not resumed afterwards, so the user must start it
                                // again.
                                intent.putExtra("passwordType", 1);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 提现pop
     */
    private void popupWindow_tixian() {
        // Coin-to-balance withdrawal popup; it has no channel choice, and its confirm step sends
        // turnoverType 2 with an empty phone.
        final View view = LayoutInflater.from(NewMyWalletActivity.this).inflate(R.layout.popupwindow_tixian, null);
        // This local tv_balance shadows the activity field of the same name, so the preview writes
        // into the popup's label and leaves the main balance untouched.
        final TextView tv_balance = view.findViewById(R.id.tv_balance);
        et_sousou_tixian = view.findViewById(R.id.et_sousou);
        CashierInputFilter.MAX_VALUE = 999999;
        CashierInputFilter.POINTER_LENGTH = 4;
        et_sousou_tixian.setFilters(new InputFilter[]{new CashierInputFilter()});
        TextView tv_quxiao = view.findViewById(R.id.tv_cancel);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet_new), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        et_sousou_tixian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    tv_balance.setText("飕飕币转换成余额：￥0.00");
                } else {
                    // Preview of the converted amount: the coins times percentage, rounded half-up
                    // to two places. For example, 10.5 coins at percentage 0.3 gives 3.15, shown
                    // as "￥3.15"; doubleValue drops trailing zeros, so 10 × 0.5 shows as "￥5.0".
                    BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(s.toString()) * percentage).setScale(2, BigDecimal.ROUND_HALF_UP);
                    tv_balance.setText("飕飕币转换成余额：￥" + bigDecimal.doubleValue());
                }
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_sousou_tixian.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "请输入提现飕飕币", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_sousou_tixian.getText().toString()) == 0.00) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "提现飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_sousou_tixian.getText().toString()) > sousou) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    // Dismissed first so the password dialog or the next screen is not covered by
                    // this popup.
                    popupWindow_leaveType.dismiss();
                    //判断是否有免密支付
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isNoPassword", 0) == 1) {
                        //有免密支付
                        transferAndPresentation(2, et_sousou_tixian.getText().toString(), "");
                    } else {
                        //是否设置过密码
                        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                            //输入支付密码
                            popFlag = 2;
                            // popFlag was just set to 2, so a correct password leads to
                            // transferAndPresentation(2, et_sousou_tixian text, "").
                            payDialog();
                        } else {
                            //放到设置密码的页面
                            Intent intent = new Intent(NewMyWalletActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType", 1);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 提现pop1
     */
    private void popupWindow_tixian1() {
        // Coin withdrawal to an external account. Instead of posting a request, it hands the
        // amount, payType and withdrawType "1" to ApplicationForCashActivity, either directly or
        // after the password check.
        payType = 1;
        final View view = LayoutInflater.from(NewMyWalletActivity.this).inflate(R.layout.popupwindow_tixian1, null);
        final TextView tv_balance = view.findViewById(R.id.tv_balance);
        TextView tv_withdraw = view.findViewById(R.id.tv_withdraw);
        tv_withdraw.setText("手续费："+withdraw);
        et_sousou_tixian1 = view.findViewById(R.id.et_sousou);
        // The hint and the minimum check both use miniSousouAmount from the last wallet reply;
        // before that reply it is 0, so only the zero check applies.
        et_sousou_tixian1.setHint("最小提现额度" + miniSousouAmount + "个飕飕币");
        CashierInputFilter.MAX_VALUE = 999999;
        CashierInputFilter.POINTER_LENGTH = 4;
        et_sousou_tixian1.setFilters(new InputFilter[]{new CashierInputFilter()});
        final ImageView iv_alipay = view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = view.findViewById(R.id.iv_wechart);
        TextView tv_quxiao = view.findViewById(R.id.tv_cancel);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet_new), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        et_sousou_tixian1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    tv_balance.setText("飕飕币转换成人民币：￥0.00");
                } else {
                    // Same rounding as the balance preview: for example, 20 coins at percentage
                    // 0.25 shows "￥5.0".
                    BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(s.toString()) * percentage).setScale(2, BigDecimal.ROUND_HALF_UP);
                    tv_balance.setText("飕飕币转换成人民币：￥" + bigDecimal.doubleValue());
                }
            }
        });

        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_sousou_tixian1.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "请输入提现飕飕币", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_sousou_tixian1.getText().toString()) == 0.00) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "提现飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_sousou_tixian1.getText().toString()) < miniSousouAmount) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "最小提现额度" + miniSousouAmount + "个飕飕币", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_sousou_tixian1.getText().toString()) > sousou) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    // With no-password payment on, the cash-application screen opens at once,
                    // carrying the payType chosen in this popup.
                    popupWindow_leaveType.dismiss();
                    //判断是否有免密支付
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isNoPassword", 0) == 1) {
                        //有免密支付
                        Intent intent = new Intent(NewMyWalletActivity.this, ApplicationForCashActivity.class);
                        intent.putExtra("money", et_sousou_tixian1.getText().toString());
                        intent.putExtra("payType", payType);
                        intent.putExtra("withdrawType", "1");
                        startActivity(intent);
                    } else {
                        //是否设置过密码
                        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                            //输入支付密码
                            popFlag = 4;
                            // popFlag 4 falls into the final else of checkPayPassword, which reads
                            // et_sousou_tixian1 and payType again.
                            payDialog();
                        } else {
                            //放到设置密码的页面
                            Intent intent = new Intent(NewMyWalletActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType", 1);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 销售金额提现pop
     */
    private void popupWindow_xiaoshoutixian() {
        // Withdraws sales money, which is separate from coins. The limit is saleMoney, amounts
        // take two decimals, and the request continues on ApplicationForCashActivity with
        // withdrawType "3".
        payType = 1;
        final View view = LayoutInflater.from(NewMyWalletActivity.this).inflate(R.layout.popupwindow_xiaoshoutixian, null);
        et_number_xiaoshoutixian = view.findViewById(R.id.et_number);
        CashierInputFilter.MAX_VALUE = Integer.MAX_VALUE;
        CashierInputFilter.POINTER_LENGTH = 2;
        et_number_xiaoshoutixian.setFilters(new InputFilter[]{new CashierInputFilter()});

        TextView tv_withdraw = view.findViewById(R.id.tv_withdraw);
        tv_withdraw.setText("手续费："+withdraw);

        final ImageView iv_alipay = view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = view.findViewById(R.id.iv_wechart);
        TextView tv_quxiao = view.findViewById(R.id.tv_cancel);
        TextView tv_queding = view.findViewById(R.id.tv_confirm);
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet_new), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_number_xiaoshoutixian.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_xiaoshoutixian), "请输入提现金额", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_number_xiaoshoutixian.getText().toString()) == 0.00) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_xiaoshoutixian), "提现金额不能为0", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_number_xiaoshoutixian.getText().toString()) > saleMoney) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_xiaoshoutixian), "销售金额不足", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    popupWindow_leaveType.dismiss();
                    //判断是否有免密支付
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isNoPassword", 0) == 1) {
                        //有免密支付
                        Intent intent = new Intent(NewMyWalletActivity.this, ApplicationForCashActivity.class);
                        intent.putExtra("money", et_number_xiaoshoutixian.getText().toString());
                        intent.putExtra("payType", payType);
                        intent.putExtra("withdrawType", "3");
                        startActivity(intent);
                    } else {
                        //是否设置过密码
                        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0) == 1) {
                            //输入支付密码
                            popFlag = 3;
                            // popFlag 3 makes checkPayPassword open the cash-application screen
                            // with et_number_xiaoshoutixian and the current payType.
                            payDialog();
                        } else {
                            //放到设置密码的页面
                            Intent intent = new Intent(NewMyWalletActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType", 1);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Changes the alpha of the activity's window. Every popup calls it with 0.6 to dim the screen
     * behind it, and poponDismissListener restores 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 支付宝充值
     */
    private void alipay(String orderNo) {
        // Asks the payment service to sign an Alipay order for orderNo, using the recharge field's
        // text as the total fee in the same units the user typed, then runs the Alipay SDK. Each
        // call builds a new loading dialog into the shared shapeLoadingDialog field, so the
        // callbacks dismiss the most recent one.
        shapeLoadingDialog = new ShapeLoadingDialog(NewMyWalletActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoPayBean bean = new GoPayBean();
        bean.setOutTradeNo(orderNo);
        bean.setTotalFee(et_number.getText().toString());
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", strJSON);
        kjh.post("https://www.pay.example/service" + "/AliPay/App", params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String strJSONData = jsonObject.getString("data");
                    JSONObject jSONObject = new JSONObject(strJSONData);
                    final String orderInfo = jSONObject.getString("orderString");
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own
                    // thread; the result map goes back to the UI thread through mHandler with what
                    // 0.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(NewMyWalletActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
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
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Created as a field during construction on the main thread, so the no-argument Handler is
     * bound to the main looper and handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // PayResult wraps the map payV2 returned; only its resultStatus decides which
                    // snackbar appears.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "支付成功", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Reloads the wallet after success so the balance shown reflects the
                        // recharge; a failed payment leaves the totals as they were.
                        myWallet();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "支付失败", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
            }
        }
    };

    /**
     * 余额充值下单，type为"2"走支付宝，否则走微信
     */
    private void balanceRecharge(final String type) {
        // Creates a recharge order on the service for the amount in et_number and the given type,
        // then starts the matching payment SDK with the returned orderCode. Everything except "2"
        // goes to WeChat, so the "3" sent from the popup selects WeChat.
        shapeLoadingDialog = new ShapeLoadingDialog(NewMyWalletActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoBalanceRechargeBean bean = new GoBalanceRechargeBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        bean.setMoney(et_number.getText().toString());
        bean.setRechargeType(type);
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", strJSON);
        kjh.post(Constant.getServiceUrl().concat("/order/topUpOrder"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    // Only a "0000" reply carries data.orderCode. Other codes show a fixed
                    // recharge-failed message, not the server's msg.
                    if (backRespondBean.getCode().equals("0000")) {
                        JSONObject jsonObjectData = new JSONObject(strDecode);
                        String strJSONData = jsonObjectData.getString("data");
                        JSONObject jSONObjectData = new JSONObject(strJSONData);
                        String strOrderCode = jSONObjectData.getString("orderCode");
                        if (type.equals("2")) {
                            alipay(strOrderCode);
                        } else {
                            weChart(strOrderCode);
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "充值失败", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 微信支付
     */
    private void weChart(String orderCode) {
        // Gets WeChat prepay parameters for orderCode from the payment service and passes them to
        // the WeChat SDK. Unlike alipay, the fee is sent in whole fen, not in the typed units.
        shapeLoadingDialog = new ShapeLoadingDialog(NewMyWalletActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoPayBean bean = new GoPayBean();
        bean.setBody("平台充值");
        bean.setOutTradeNo(orderCode);
        // 元转换为分，用十进制计算避免浮点误差
        BigDecimal total = new BigDecimal(et_number.getText().toString()).multiply(new BigDecimal(100));
        // BigDecimal keeps the decimal amount exact; toBigInteger drops any fraction. For example,
        // "12.34" gives 1234 and "0.5" gives 50, and the popup's two-decimal filter means nothing
        // is normally dropped.
        bean.setTotalFee(total.toBigInteger().toString());
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", strJSON);
        kjh.post("https://www.pay.example/service" + "/weipay/App", params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String strJSONData = jsonObject.getString("data");
                    JSONObject jSONData = new JSONObject(strJSONData);
                    // Reached only after data has parsed; if parsing throws, flag keeps its
                    // previous value and the network snackbar is shown.
                    flag = 1;
                    // The IWXAPI is created and registered with the same app id before sendReq,
                    // because the SDK sends requests only for a registered app.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(NewMyWalletActivity.this, "YOUR_WECHAT_APP_ID");
                    // 将该app注册到微信
                    msgApi.registerApp("YOUR_WECHAT_APP_ID");
                    // 支付请求对象PayReq。
                    PayReq request = new PayReq();
                    request.appId = jSONData.getString("appid");
                    request.partnerId = jSONData.getString("partnerid");
                    request.prepayId = jSONData.getString("prepayid");
                    request.nonceStr = jSONData.getString("noncestr");
                    request.timeStamp = jSONData.getString("timestamp");
                    // packageValue is the fixed string the WeChat SDK expects for app payment;
                    // every other field is copied verbatim from the service reply.
                    request.packageValue = "Sign=WXPay";
                    request.sign = jSONData.getString("sign");
                    request.extData = "app data"; // optional
                    // 将微信支付请求传给微信
                    msgApi.sendReq(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 飕飕币转让和提现接口
     */
    private void transferAndPresentation(final int turnoverType, String ssTurnoverCount, String phone) {//1飕飕币转让,2飕飕币提现
        // Posts a coin transfer (turnoverType 1, with the recipient phone) or a coin withdrawal to
        // balance (turnoverType 2, phone ""), to the same endpoint, on behalf of the stored user.
        shapeLoadingDialog = new ShapeLoadingDialog(NewMyWalletActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoTransferAndPresentationBean bean = new GoTransferAndPresentationBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        bean.setTurnoverType(turnoverType);
        bean.setSsTurnoverCount(ssTurnoverCount);
        bean.setPhone(phone);
        // The user type follows the cached qiyeRZ value that isAuthentication stored: 4 sends
        // userType 2, and any other value, including a missing key, sends 1.
        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("qiyeRZ", 0) == 4) {
            bean.setUserType(2);
        } else {
            bean.setUserType(1);
        }
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", strJSON);
        kjh.post(Constant.getServiceUrl().concat("/user/ssWithdrawals"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("飕飕币转让提现接口----返回值：" + t);
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Success shows the server's msg and reloads the wallet, so the coin
                        // balance used by later checks reflects the transfer. Failure shows the
                        // msg with no reload.
                        myWallet();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 输入支付密码的对话框
     */
    private void payDialog() {
        // Builds the six-cell pay-password dialog. Its confirm button checks the length locally
        // and then hands off to checkPayPassword, which acts on popFlag.
        AlertDialog.Builder dialog = new AlertDialog.Builder(NewMyWalletActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        dialog.setTitle("请输入支付密码：");
        View view = LayoutInflater.from(NewMyWalletActivity.this).inflate(R.layout.dialog_paypassword, null);
        dialog.setView(view);
        gpv = view.findViewById(R.id.pswView);
        // Cleared on each open, so digits from an earlier attempt are not sent again.
        gpv.clearPassword();
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Fewer than six digits fails locally: for example, four typed digits show the
                // format-error snackbar and no request is made; the user must start from the popup
                // again.
                if (gpv.getPassWord().length() < 6) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "格式错误，请重新输入", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    checkPayPassword();
                }
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back and outside taps are ignored and the dialog closes only through
        // one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 校验支付密码
     */
    private void checkPayPassword() {
        // Sends the entered pay password to the service for checking. On success it resumes the
        // action recorded in popFlag, reading the amount and phone fields from the popup that set
        // it, which are still populated after that popup was dismissed.
        shapeLoadingDialog = new ShapeLoadingDialog(NewMyWalletActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoCheckPayPasswordBean bean = new GoCheckPayPasswordBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        bean.setPayPassword(gpv.getPassWord().toString());
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", strJSON);
        kjh.post(Constant.getServiceUrl().concat("/user/verifyPayPassword"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        if (popFlag == 1) {
                            transferAndPresentation(1, et_sousou_zhuanrang.getText().toString(), et_phone_zhuanrang.getText().toString());
                        } else if (popFlag == 2) {
                            transferAndPresentation(2, et_sousou_tixian.getText().toString(), "");
                        } else if (popFlag == 3) {
                            Intent intent = new Intent(NewMyWalletActivity.this, ApplicationForCashActivity.class);
                            intent.putExtra("money", et_number_xiaoshoutixian.getText().toString());
                            intent.putExtra("payType", payType);
                            intent.putExtra("withdrawType", "3");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(NewMyWalletActivity.this, ApplicationForCashActivity.class);
                            intent.putExtra("money", et_sousou_tixian1.getText().toString());
                            intent.putExtra("payType", payType);
                            intent.putExtra("withdrawType", "1");
                            startActivity(intent);
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 是否实名认证和企业认证
     */
    private void isAuthentication() {
        // Fetches the real-name, company and distributor states and caches them in preferences as
        // shimingRZ, qiyeRZ and peisongRZ. MyClick and transferAndPresentation read those keys
        // later, so until this reply arrives they see what was stored earlier, or 0.
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUserIdBean bean = new GoUserIdBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", strJSON);
        kjh.post(Constant.getServiceUrl().concat("/user/approve"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strDecode);
                            String strJSONData = jsonObject.getString("data");
                            BackIsAuthenticationBean backIsAuthenticationBean = gson.fromJson(strJSONData, BackIsAuthenticationBean.class);
                            SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit();
                            editor.putInt("shimingRZ", backIsAuthenticationBean.getIsRealAuthentication());
                            editor.putInt("qiyeRZ", backIsAuthenticationBean.getIsFirmAdit());
                            editor.putInt("peisongRZ", backIsAuthenticationBean.getDistributor());
                            // commit writes synchronously, so the read just below returns the
                            // value just stored.
                            editor.commit();
                            // Shows the sales-money row only when qiyeRZ is 4; otherwise it is
                            // removed from layout with GONE.
                            if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("qiyeRZ", 0) == 4) {
                                ll_xiaoshoujine.setVisibility(View.VISIBLE);
                            } else {
                                ll_xiaoshoujine.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Prompt shown from a list row whose cashAddress is "1"; confirming opens the binding screen,
     * and the list reloads on the next onStart.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(NewMyWalletActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        dialog.setTitle("提示");
        dialog.setMessage("以太币没有绑定账号地址,无法充值,是否现在去绑定？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(NewMyWalletActivity.this, ETHBindingActivity.class));
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 充值
     */
    private void getclickInfo(final String strCashKind) {
        // Asks the service whether the user may enter the recharge flow for a type "1" currency.
        // Only "0000" opens BTBChongZhiActivity with the row's cashKind; "3333" and every other
        // code just show the server's msg.
        shapeLoadingDialog = new ShapeLoadingDialog(NewMyWalletActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUserIdBean bean = new GoUserIdBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        System.out.println("获取是否进入----输入值：" + strJSON);
        params.put("params", strJSON);
        System.out.println("获取是否进入----地址：" + Constant.getServiceUrl().concat("/account/getPassTime"));
        kjh.post(Constant.getServiceUrl().concat("/account/getPassTime"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("获取是否进入----返回值：" + t);
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        Intent intent = new Intent();
                        intent.setClass(NewMyWalletActivity.this, BTBChongZhiActivity.class);
                        intent.putExtra("cashKind", strCashKind);
                        startActivity(intent);
                    } else if (backRespondBean.getCode().equals("3333")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        System.out.println("获取是否进入----失败：" + backRespondBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                System.out.println("获取是否进入----返回值：" + strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 数字货币返回地址
     */
    private void initdata() {
        // Loads the order id, company address and QR code address for a digital-currency recharge
        // into the fields at the top of the class, without any loading dialog.
        HttpConfig.TIMEOUT = 1000 * 8;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoUserIdBean bean = new GoUserIdBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String strJSON = gson.toJson(bean);
        System.out.println("数字货币返回地址----输入值：" + strJSON);
        params.put("params", strJSON);
        System.out.println("充值接口----地址：" + Constant.getServiceUrl().concat("/account/getRechargeUrl"));
        kjh.post(Constant.getServiceUrl().concat("/account/getRechargeUrl"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("数字货币返回地址----返回值：" + t);
                    String strDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strDecode, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("数字货币返回地址----成功：" + backRespondBean.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(strDecode);
                            String strJSONData = jsonObject.getString("data");
                            GoBackBTBCzBean goBackBTBCzBean = gson.fromJson(strJSONData, GoBackBTBCzBean.class);
                            orderId = goBackBTBCzBean.getOrderId();
                            commpanyAddress = goBackBTBCzBean.getFirmAddress();
                            // Produces a six-digit id: Math.random() is in [0, 1), so random × 9 +
                            // 1 is in [1, 10), and times 100000 cast to int gives 100000 to
                            // 999999. For example, 0.5 yields 550000. The URL therefore gets a
                            // different query on each load.
                            int i = (int) ((Math.random() * 9 + 1) * 100000);
                            btbQrcodeUrl = goBackBTBCzBean.getBtcAddressUrl() + "?id=" + i;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("数字货币返回地址----失败：" + backRespondBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("数字货币返回地址----返回值：" + strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 点击事件实现类
     */
    private class MyClick implements View.OnClickListener {
        /**
         * Handles every main-screen button registered in initView. The transfer, withdraw and
         * sales buttons are gated by the authentication states that isAuthentication cached.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_fanhui:
                    finish();
                    break;
                case R.id.tv_order:
                    Intent intent = new Intent(NewMyWalletActivity.this, NewBillActivity.class);//账单记录
                    startActivity(intent);
                    break;
                case R.id.tv_chongzhi:
                    popupWindow_chongzhi();
                    break;
                case R.id.tv_zhuanrang:
                    // Transfer requires shimingRZ 4. Value 2 only shows a waiting message; any
                    // other value shows a prompt and opens the real-name authentication screen.
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("shimingRZ", 0) == 4) {
                        popupWindow_zhuanrang();
                    } else if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("shimingRZ", 0) == 2) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请先完成实名认证", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        startActivity(new Intent(NewMyWalletActivity.this, RealnameAuthenticationActivity.class));
                    }
                    break;
                case R.id.tv_tixian:
                    // Same gate as transfer, but when not authenticated it opens the
                    // authentication screen without showing a snackbar first.
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("shimingRZ", 0) == 4) {
                        taskPictureDialog();
                    } else if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("shimingRZ", 0) == 2) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        startActivity(new Intent(NewMyWalletActivity.this, RealnameAuthenticationActivity.class));
                    }
                    break;
                case R.id.tv_xiaoshoutixian:
                    // Sales withdrawal is gated on qiyeRZ instead, with the same pattern: 4 opens
                    // the popup, 2 shows a waiting message, and anything else prompts and opens
                    // company authentication.
                    if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("qiyeRZ", 0) == 4) {
                        popupWindow_xiaoshoutixian();
                    } else if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("qiyeRZ", 0) == 2) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "企业认证中，请等待。", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_wallet_new), "请先完成企业认证", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(NewMyWalletActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        //跳转到认证界面
                        Intent intent_rz = new Intent(NewMyWalletActivity.this, CompanyAuthenticationActivity.class);
                        startActivity(intent_rz);
                    }
                    break;
            }
        }
    }

    // 关闭popupWindow监听事件
    public class poponDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Every popup registers this listener, so dismissing any of them, whether by a button, an
         * outside tap or the back key, undoes the 0.6 dimming.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 用户持有数字资产列表ListView适配器
     */
    public class NewMyWalletListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<BackCureencyDataBean.CureencyDataBean> userCashBalance;
        Context context;

        /**
         * Stores the list reference it is given, not a copy, so changes made through addList also
         * appear in the activity's userCashBalance.
         */
        public NewMyWalletListAdapter(Context context, List<BackCureencyDataBean.CureencyDataBean> userCashBalance) {
            this.context = context;
            // LayoutInflater.from is static, so calling it through the still-null field does not
            // dereference the field; the result is then stored in it.
            inflater = inflater.from(context);
            this.userCashBalance = userCashBalance;
        }

        // 将新加载的数据添加到原数据的后面
        public void addList(List<BackCureencyDataBean.CureencyDataBean> userCashBalance) {
            // Appends into the current list object and does not notify; the caller must call
            // notifyDataSetChanged for the rows to update.
            this.userCashBalance.addAll(userCashBalance);
        }

        // 刷新列表就需要更新数据
        public void replaceList(List<BackCureencyDataBean.CureencyDataBean> userCashBalance) {
            // Swaps in a new list reference without notifying; a following notifyDataSetChanged is
            // needed to redraw.
            this.userCashBalance = userCashBalance;
        }

        @Override
        public int getCount() {
            return userCashBalance.size();
        }

        @Override
        public Object getItem(int position) {
            return userCashBalance.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard holder pattern: a row view is inflated only when none is recycled, and its
         * ViewHolder is cached in the tag so later binds skip the findViewById calls.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_newmywallet, parent, false);
                holder = new ViewHolder();
                holder.tv_currency_sx = convertView.findViewById(R.id.tv_currency_sx);
                holder.tv_time = convertView.findViewById(R.id.tv_time);
                holder.tv_currency_type = convertView.findViewById(R.id.tv_currency_type);
                holder.tv_currency_balance = convertView.findViewById(R.id.tv_currency_balance);
                holder.currency_icon = convertView.findViewById(R.id.currency_icon);

                // 将Holder存储到convertView中
                convertView.setTag(holder);
            } else {
                // 从convertview中获取viewholder对象
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_currency_sx.setText(userCashBalance.get(position).getChineseName());
            holder.tv_time.setText(userCashBalance.get(position).getEnglishName());
            holder.tv_currency_balance.setText(userCashBalance.get(position).getCashSum());

            // A new listener is set on every bind; it reads holder.location when clicked, not when
            // bound, so a recycled row acts on the item it currently shows.
            holder.tv_currency_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cashType of "1" goes through the getclickInfo permission check. Other
                    // types branch on the row's cashAddress: "1" brings up the binding prompt, and
                    // anything else opens the recharge screen with the row's names, addresses,
                    // kind and QR code.
                    if (userCashBalance.get(holder.location).getCashType().equals("1")) {
                        getclickInfo(userCashBalance.get(holder.location).getCashKind());
                    } else {
                        if ("1".equals(userCashBalance.get(holder.location).getCashAddress())) {
                            showDialog();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(NewMyWalletActivity.this, YTBChongZhiAcitivty.class);
                            intent.putExtra("currencyChinesename", userCashBalance.get(holder.location).getChineseName());
                            intent.putExtra("currencyEnglishname", userCashBalance.get(holder.location).getEnglishName());
                            intent.putExtra("userAddress", userCashBalance.get(holder.location).getCashAddress());
                            intent.putExtra("companyAddress", userCashBalance.get(holder.location).getFirmCashAddress());
                            intent.putExtra("cashKind", userCashBalance.get(holder.location).getCashKind());
                            intent.putExtra("CurrencyQRcode", userCashBalance.get(holder.location).getCurrencyQRcode());
                            startActivity(intent);
                        }
                    }
                }
            });
            // The logo path from the reply is appended to a fixed host; Picasso loads it
            // asynchronously into the row's icon.
            Picasso.with(NewMyWalletActivity.this)
                    .load("http://www.pay.example" + userCashBalance.get(position).getCashLogo())
                    .into(holder.currency_icon);
            // Updated last on every bind, so the click handler above resolves to this position
            // when the row is tapped.
            holder.location = position;
            return convertView;
        }
    }

    // 存放控件
    public class ViewHolder {
        TextView tv_currency_sx;// 中文缩写
        TextView tv_time;// 英文缩写
        TextView tv_currency_type;//充值
        TextView tv_currency_balance;//币量
        ImageView currency_icon;
        /**
         * Position of the item currently bound to this row, written at the end of getView.
         */
        int location;
    }


    /**
     * 下拉刷新事件
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * A pull reloads only the currency list; the wallet totals and authentication state are
         * refreshed by onStart and after payments or transfers.
         */
        @Override
        public void onRefresh() {
            cashUserBalance();
        }
    }

}
