/*
 * Drives a daily sign-in screen: on creation it fetches the user's verification flags and a
 * sign-in summary from the server, fills the streak counters, wires or greys out the sign button,
 * and loads a lottery page in a WebView. Every request posts the stored userId as JSON under
 * "params" together with the app key, then percent-decodes the reply, checks for code "0000" and
 * parses its "data" object a second time into a bean. Touching the loaded page spends a free draw
 * through a JavaScript call and then refreshes the counts with signHome1. When only paid draws
 * remain, a touch checks the shimingRZ flag written by isAuthentication and either opens the
 * real-name screen or asks for confirmation and checks the balance before a paid JavaScript call.
 * The draw counters, the rule text and the loading dialog are fields shared across these
 * asynchronous callbacks.
 */
package com.garrono.tusousou.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackBalanceInquiryBean;
import com.garrono.tusousou.bean.BackIsAuthenticationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackSignHomeBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Every request callback handles failure itself and shows a Snackbar on the activity_sign root
 * instead of throwing.
 */
public class SignActivity extends MyBaseActivity {

    /**
     * Looked up only in signHome's success handler, so it stays null until the first successful
     * reply. balance is reached only from the touch listener attached to this view, so it is set
     * by then.
     */
    private WebView webView;
    /**
     * Free draws left as last reported by the server. The client never decrements it; signHome and
     * signHome1 overwrite it.
     */
    private int count = 0;
    /**
     * Paid draws left, consulted only when count is zero or below.
     */
    private int count1 = 0;

    private Button bt_sign;
    private TextView tv_signDay;
    private TextView tv_signTotalDay;
    /**
     * Streak and total counts from the signHome reply; sign() displays each plus one without
     * changing these fields.
     */
    private int signTimes = 0;
    private int signTotalTimes = 0;
    /**
     * Holds the loading dialog of the most recent request; each callback dismisses whatever
     * instance the field holds when it runs.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Sign-in rules joined by signHome and shown by the menu item with id 100; empty until a
     * signHome reply succeeds.
     */
    private String s = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Registers this activity in the shared PublicWay.activityList.
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        tv_signDay = (TextView) findViewById(R.id.tv_signDay);
        tv_signTotalDay = (TextView) findViewById(R.id.tv_signTotalDay);
        bt_sign = (Button) findViewById(R.id.bt_sign);
        // Both requests start at once and run asynchronously, so their replies may arrive in
        // either order; the shimingRZ value read on touch is whatever the latest committed reply
        // stored.
        isAuthentication();
        signHome();
    }

    public void signHome() {
        // A new dialog is built for each request and stored in the shared field so the callbacks
        // can dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig httpConfig = new HttpConfig();
        // TIMEOUT is static, so this 8000 value is set for the whole class and not only for this
        // HttpConfig instance.
        HttpConfig.TIMEOUT = 8000;
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        // A missing userId is sent as an empty string rather than omitted.
        goUserIdBean.setUserId(sp.getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);
        // Posts appkey and the JSON-encoded userId as form parameters; the reply arrives as a
        // string in onSuccess or as an error number in onFailure.
        kjHttp.post(Constant.getServiceUrl().concat("/mall/signHome"), httpParams, new HttpCallBack() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                	// A '%' not followed by two hex digits would make URLDecoder throw, so it is
                	// escaped to "%25" first. For example, "50%off" becomes "50%25off" and decodes
                	// back to "50%off", while "%41" is left alone and decodes to "A". URLDecoder
                	// also turns each '+' into a space.
                	String t1 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    				t1 = URLDecoder.decode(t1,"utf-8");
                    // The envelope is read first to get code and msg. A null code makes equals
                    // throw, which lands in the outer catch and shows the network-check message.
                    BackRespondBean backRespondBean = gson.fromJson(t1, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t1);
                            // The "data" member is pulled out as a string and parsed again into
                            // the sign-home bean.
                            BackSignHomeBean backSignHomeBean = gson.fromJson(jsonObject.getString("data"), BackSignHomeBean.class);
                            signTimes = backSignHomeBean.getContinuousSign();
                            signTotalTimes = backSignHomeBean.getSumSign();
                            tv_signDay.setText(signTimes + "");
                            tv_signTotalDay.setText(signTotalTimes + "");
                            // Only the exact string "2" wires the button to sign(); any other
                            // value leaves it unclickable, grey and labelled "已签到". A null value
                            // throws and reaches the outer catch.
                            if (backSignHomeBean.getIsSign().equals("2")) {
                                bt_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sign();
                                    }
                                });
                            } else {
                                bt_sign.setClickable(false);
                                bt_sign.setText("已签到");
                                bt_sign.setBackgroundResource(R.drawable.button_grey);
                            }
                            //抽奖免费次数
                            count = backSignHomeBean.getMfLotteryNmber();
                            //抽奖次数
                            count1 = backSignHomeBean.getLotteryNmber();
                            // The WebView is looked up and configured only after a successful
                            // reply, so on failure no page is loaded.
                            webView = (WebView) findViewById(R.id.webview);
                            //2、设置该WebView
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebViewClient(new WebViewClient());
                            webView.setWebChromeClient(new WebChromeClient());
                            //3、加载抽奖页面
                            webView.loadUrl("http://www.lottery.example/"+backSignHomeBean.getUrl());
                            //4、设置JS交互和事件监听

                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Loading the URL in the same view and returning true keeps
                                    // link navigation inside the WebView instead of handing it to
                                    // another app.
                                    view.loadUrl(url);
                                    return true;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // The listener is attached only once a page has finished, so
                                    // touches before then reach the page normally. Each later page
                                    // finish installs a fresh listener in place of the old one.
                                    webView.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View touchedView, MotionEvent event) {
                                            switch (event.getAction()) {
                                                case MotionEvent.ACTION_UP:
                                                    break;
                                                case MotionEvent.ACTION_DOWN:
                                                    // Free draws are used first, then paid draws; with
                                                    // neither left, a no-draws message is shown.
                                                    if (count > 0) {
                                                        String args = "";
                                                        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                                                        // The JavaScript argument is "<userId>,1" on this
                                                        // path, so userId u42 gives
                                                        // javacalljswithargs('u42,1'); balance sends ",2" on
                                                        // the paid path.
                                                        args = sp.getString("userId", "") + ",1";
                                                        webView.loadUrl("javascript:javacalljswithargs('" + args + "')");
                                                        // The counts are not decremented locally; signHome1
                                                        // refetches them so the next touch sees the server's
                                                        // numbers.
                                                        signHome1();
                                                    } else if (count1 > 0) {
                                                        // shimingRZ is the value isAuthentication stored,
                                                        // read as 0 when absent. A value of 1 or 3 opens
                                                        // RealnameAuthenticationActivity; any other value
                                                        // goes to the paid-draw confirmation with the cost
                                                        // from this reply.
                                                        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ", 0) == 1 || getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ", 0) == 3) {
                                                            Intent intent = new Intent(SignActivity.this, RealnameAuthenticationActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            sousouDialog(backSignHomeBean.getSsAmount());
                                                        }
                                                    } else {
                                                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "已没有抽奖次数", Snackbar.LENGTH_SHORT);
                                                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                                                        snackbar.show();
                                                    }
                                                    break;
                                                case MotionEvent.ACTION_MOVE:
                                                    break;
                                            }
                                            // Returning true consumes every touch event, so the
                                            // page gets no direct taps or scrolls; draws start
                                            // only through the injected JavaScript.
                                            return true;
                                        }

                                    });

                                }

                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    super.onReceivedError(view, errorCode, description, failingUrl);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            });
                            //5、关闭缩放并设置布局
                            webView.getSettings().setSupportZoom(false);
                            webView.getSettings().setBuiltInZoomControls(false);
                            webView.getSettings().setUseWideViewPort(false);
                            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            webView.getSettings().setLoadWithOverviewMode(true);
                            // 拼接签到规则
                            for(int i = 0; i < backSignHomeBean.getSignRule().length; i++){
                                s  = s + "\n"+backSignHomeBean.getSignRule()[i];
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Codes other than "0000" show the server's own msg.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any other exception, such as a Gson parse error or a missing "data" member,
                    // shows the network-check message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The dialog is also dismissed on failure, so it does not stay up after the
                // request ends.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Repeats the signHome request but only refreshes count and count1, leaving the counters,
     * button, page and rule text untouched. It runs after each free draw.
     */
    public void signHome1() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig httpConfig = new HttpConfig();
        HttpConfig.TIMEOUT = 8000;
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goUserIdBean.setUserId(sp.getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);
        kjHttp.post(Constant.getServiceUrl().concat("/mall/signHome"), httpParams, new HttpCallBack() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                	String t1 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    				t1 = URLDecoder.decode(t1,"utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t1, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t1);
                            BackSignHomeBean backSignHomeBean = gson.fromJson(jsonObject.getString("data"), BackSignHomeBean.class);
                            //抽奖免费次数
                            count = backSignHomeBean.getMfLotteryNmber();
                            //抽奖次数
                            count1 = backSignHomeBean.getLotteryNmber();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Posts to /mall/sign. On "0000" it reads the reward from the reply, greys out the button and
     * raises both displayed counts by one from the values signHome stored.
     */
    public void sign() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig httpConfig = new HttpConfig();
        HttpConfig.TIMEOUT = 8000;
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goUserIdBean.setUserId(sp.getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);
        kjHttp.post(Constant.getServiceUrl().concat("/mall/sign"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String t1 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    				t1 = URLDecoder.decode(t1, "UTF-8");
                    BackRespondBean backRespondBean = gson.fromJson(t1, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t1);
                            BackBalanceInquiryBean backBalanceInquiryBean = gson.fromJson(jsonObject.getString("data"), BackBalanceInquiryBean.class);
                            // The reward amount is read from ssMoney of BackBalanceInquiryBean,
                            // which also serves the balance lookup.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "签到成功，奖励" + backBalanceInquiryBean.getSsMoney() + "个飕飕币", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            bt_sign.setClickable(false);
                            bt_sign.setText("已签到");
                            bt_sign.setBackgroundResource(R.drawable.button_grey);
                            // For example, signTimes 3 and signTotalTimes 20 are shown as 4 and
                            // 21.
                            tv_signDay.setText((signTimes + 1) + "");
                            tv_signTotalDay.setText((signTotalTimes + 1) + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks the user to confirm spending content coins before a paid draw; only the positive button
     * goes on to balance, with the same amount.
     */
    private void sousouDialog(final double content) {
        AlertDialog.Builder bulider = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        bulider.setTitle("温馨提示");
        bulider.setMessage("将消耗" + content + "个飕飕币，是否继续？");
        bulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {        //添加确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) { //确定按钮的响应事件
                dialog.dismiss();
                balance(content);
            }
        });
        bulider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is not cancelable, so the back key cannot dismiss it and one of the two
        // buttons must be chosen.
        bulider.setCancelable(false);
        bulider.show();
    }

    /**
     * Fetches the account from /account/find and compares its ssMoney with the draw cost before
     * starting a paid draw.
     */
    private void balance(final double content) {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // Here the static timeout is set before the config is built; the order does not matter
        // because the field is static.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goUserIdBean.setUserId(sp.getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);
        kjHttp.post(Constant.getServiceUrl().concat("/account/find"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                	String t1 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    				t1 = URLDecoder.decode(t1, "UTF-8");
                    BackRespondBean backRespondBean = gson.fromJson(t1, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t1);
                            BackBalanceInquiryBean backBalanceInquiryBean = gson.fromJson(jsonObject.getString("data"), BackBalanceInquiryBean.class);
                            // The draw is blocked only when the cost is greater than the balance;
                            // an equal balance is allowed. A cost of 10 goes ahead with a balance
                            // of 10 but shows the shortage message with a balance of 8.
                            if (content > backBalanceInquiryBean.getSsMoney()) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "飕飕币不足", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                String args = "";
                                SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                                args = sp.getString("userId", "") + "," + "2";
                                // The paid draw is passed to the page with "<userId>,2".
                                webView.loadUrl("javascript:javacalljswithargs('" + args + "')");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * The toolbar's own title is blanked so that only the toolbar_title TextView shows text. The
     * up arrow enabled here is handled as android.R.id.home.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("飕飕兔");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 100 is the one matched in onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS keeps it
        // on the bar rather than in the overflow.
        menu.add(Menu.NONE, 100, 0, "签到规则").setTitle("签到规则")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen.
                finish();
                break;
            case 100:
                AlertDialog.Builder bulider = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                bulider.setTitle("温馨提示");
                // Shows the rule text built by signHome; before that reply arrives the message is
                // empty.
                bulider.setMessage(s);
                bulider.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {        //确定按钮的响应事件
                        dialog.dismiss();
                    }
                });
                bulider.show();
                break;
            default:
                break;
        }
        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the user's three verification flags from /user/approve and stores them under
     * shimingRZ, qiyeRZ and peisongRZ. Unlike the other requests, it shows no loading dialog.
     */
    private void isAuthentication() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goUserIdBean.setUserId(sp.getString("userId", ""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", json);
        kjHttp.post(Constant.getServiceUrl().concat("/user/approve"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                	String t1 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
    				t1 = URLDecoder.decode(t1, "UTF-8");
                    BackRespondBean backRespondBean = gson.fromJson(t1, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t1);
                            BackIsAuthenticationBean backIsAuthenticationBean = gson.fromJson(jsonObject.getString("data"), BackIsAuthenticationBean.class);
                            SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("shimingRZ", backIsAuthenticationBean.getIsRealAuthentication());
                            editor.putInt("qiyeRZ", backIsAuthenticationBean.getIsFirmAdit());
                            editor.putInt("peisongRZ", backIsAuthenticationBean.getDistributor());
                            // commit writes synchronously and returns a result, so the values are
                            // stored before this callback returns.
                            editor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // No dialog needs dismissing here, since this request never shows one.
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_sign), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SignActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
}
