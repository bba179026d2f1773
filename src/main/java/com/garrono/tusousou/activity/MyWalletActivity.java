/*
 * Shows the user's wallet (balance, coin holdings, sales amount and a line chart of the coin
 * exchange rate) and runs recharge, coin transfer and three kinds of withdrawal from bottom
 * popups. onStart fetches the authentication states into the TUSOUSOU preferences, and fetches the
 * wallet figures into fields that later popups read for hints and limits. Each action follows one
 * chain: a popup validates the input, then the preferences decide whether to act at once, to ask
 * for the pay password through payDialog and checkPayPassword (popFlag records which action to
 * resume), or to open the password setup screen. Recharge first creates a server order, then
 * passes its order code to the Alipay SDK on a worker thread or to the WeChat SDK. Every server
 * call posts a Gson JSON "params" string plus the app key and treats code "0000" as success.
 */
package com.garrono.tusousou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackIsAuthenticationBean;
import com.garrono.tusousou.bean.BackLineChartBean;
import com.garrono.tusousou.bean.BackMyWalletBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BodyList;
import com.garrono.tusousou.bean.GoBalanceRechargeBean;
import com.garrono.tusousou.bean.GoCheckPayPasswordBean;
import com.garrono.tusousou.bean.GoLineChartBean;
import com.garrono.tusousou.bean.GoPayBean;
import com.garrono.tusousou.bean.GoTransferAndPresentationBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.CashierInputFilter;
import com.garrono.tusousou.utils.Constant;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 我的钱包
 */

public class MyWalletActivity extends MyBaseActivity {

    /**
     * Views of the main wallet layout, looked up once in initView; the three amount TextViews are
     * rewritten on every successful wallet response.
     */
    private TextView tv_balance, tv_sousou, tv_chongzhi, tv_zhuanrang, tv_tixian, tv_day, tv_week,tv_xiaoshoutixian,tv_sousouToday,tv_xiaoshoujine;
    /**
     * Input fields of the individual popups, reassigned each time their popup is inflated;
     * checkPayPassword reads them after the popup has closed, so it always uses the most recently
     * opened popup of each kind.
     */
    private EditText et_sousou_tixian1,et_sousou_tixian,et_phone_zhuanrang,et_sousou_zhuanrang,et_number_xiaoshoutixian;
    /**
     * Recharge amount field, kept after its popup closes because balanceRecharge, alipay and
     * weChart all read its text once their network calls return.
     */
    public EditText et_number;
    /**
     * linearLayout holds the chart view that lineView_sousou appends; ll_xiaoshoujine is the sales
     * amount row, shown only when qiyeRZ equals 4.
     */
    private LinearLayout linearLayout,ll_xiaoshoujine;
    /**
     * Password grid of the dialog built by payDialog; replaced every time the dialog opens and
     * read by checkPayPassword.
     */
    private GridPasswordView gpv;
    /**
     * Shared loading dialog; each request method overwrites it with a new instance, and each
     * callback dismisses whatever instance the field holds at that moment.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Rate points of the current chart; replaced by lineChart's response and read by
     * lineView_sousou, which therefore has to run after that assignment.
     */
    private List<BodyList> bodyList=new ArrayList<>();
    /**
     * Reset to 1 whenever a popup with the two payment icons opens, so an earlier choice does not
     * carry into a new popup.
     */
    private int payType=1;//1支付宝，2微信支付

    /**
     * Used with String.matches, so the whole text must fit: a 1, then one of 3, 4, 5, 7 or 8, then
     * nine digits, eleven digits in all; "13812345678" passes, "12812345678" and any ten-digit
     * number fail.
     */
    private String telRegex="[1][34578]\\d{9}";//手机正则
    /**
     * Coin holdings from the last wallet response and the upper limit for transfers and both coin
     * withdrawals; until a response arrives it stays 0, so every positive amount is refused as
     * insufficient.
     */
    private double sousou=0.00;//飕飕券数目
    /**
     * Rate from the wallet response, multiplied by a typed coin amount to preview the converted
     * money in both coin withdrawal popups.
     */
    private double percentage=0.00;//飕飕券转换百分比
    /**
     * Sales amount from the wallet response; the sales withdrawal popup refuses any amount above
     * it.
     */
    private double saleMoney=0.00;//销售金额
    /**
     * Set just before payDialog so checkPayPassword knows which action to resume once the password
     * is accepted; any value other than 1, 2 or 3 goes to the coin-to-Alipay-or-WeChat branch.
     */
    private int popFlag=0;//1飕飕券转让，2飕飕券余额提现，3销售提现,4飕飕券提现
    /**
     * Shown in the recharge popup; only overwritten when the response carries a non-null rule,
     * otherwise it keeps its previous value.
     */
    private String reward="";//充值奖励政策
    /**
     * Fee text shown in the two withdrawal popups that pay out through Alipay or WeChat.
     */
    private String withdraw="";//手续费比例
    /**
     * Lower limit for withdrawing coins to Alipay or WeChat; popupWindow_tixian1 checks it before
     * the holdings check.
     */
    private double miniSousouAmount=0.00;//最小提现额度
    /**
     * Public and static so code outside this activity can tell which flow started a WeChat
     * payment; weChart sets it to 1 just before sending the request, and nothing in this class
     * resets it.
     */
    public static int flag=0;//微信支付回调标识

    /**
     * Builds the toolbar and views once and loads the daily chart; wallet and authentication data
     * are fetched in onStart, so they refresh each time the activity comes back into view, for
     * example after a payment or password screen closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        //添加到事件管理器
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }


    /**
     * The two requests run at the same time with no order between them: isAuthentication updates
     * the preferences the click handlers check, and myWallet refreshes the amounts and limits the
     * popups validate against.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isAuthentication();
        myWallet();
    }

    /**
     * Looks up the main views and sends all six clickable labels to one MyClick instance, which
     * switches on the view id.
     */
    private void initView() {
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_sousou = (TextView) findViewById(R.id.tv_sousou);
        tv_xiaoshoujine = (TextView) findViewById(R.id.tv_xiaoshoujine);
        tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        tv_zhuanrang = (TextView) findViewById(R.id.tv_zhuanrang);
        tv_tixian = (TextView) findViewById(R.id.tv_tixian);
        tv_xiaoshoutixian = (TextView) findViewById(R.id.tv_xiaoshoutixian);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_sousouToday = (TextView) findViewById(R.id.tv_sousouToday);
        ll_xiaoshoujine = (LinearLayout) findViewById(R.id.ll_xiaoshoujine);
        linearLayout = (LinearLayout) findViewById(R.id.linearlayout);

        MyClick myClick = new MyClick();
        tv_chongzhi.setOnClickListener(myClick);
        tv_zhuanrang.setOnClickListener(myClick);
        tv_tixian.setOnClickListener(myClick);
        tv_xiaoshoutixian.setOnClickListener(myClick);
        tv_day.setOnClickListener(myClick);
        tv_week.setOnClickListener(myClick);

        // The first chart uses the daily range (dateFlag 1), like the tv_day tab; the container is
        // still empty here, so the removeAllViews that MyClick does before each reload is not
        // needed.
        lineChart(1);
    }

    //选择提现方式
    private void taskPictureDialog(){
        // Index 0 opens popupWindow_tixian (coins to balance) and index 1 opens
        // popupWindow_tixian1 (coins to Alipay or WeChat).
        final String[] items = {"提现到余额","提现到支付宝或微信"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        //设置一个单选列表
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            // Item 0 starts pre-checked, but tapping it still fires this listener, so either
            // choice acts at once and the dialog closes without a confirm button.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    //提现到余额
                    popupWindow_tixian();
                }else{
                    //提现到支付宝或微信
                    popupWindow_tixian1();
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }

    //获取我的钱包信息
    private void myWallet() {
        // TIMEOUT is a static HttpConfig field, so this 8000 value applies to every KJHttp client;
        // each request method sets it again and builds its own client from a fresh config with
        // cacheTime set to 0.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoUserIdBean userId=new GoUserIdBean();
        // The user id is read from the TUSOUSOU preferences; if none is stored an empty id is sent
        // and the server's reply decides the outcome.
        userId.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String input = gson.toJson(userId);
        System.out.println("我的钱包接口----输入值："+input);
        params.put("params", input);
        params.put("appkey", Constant.getAppKey());
        System.out.println("我的钱包接口----地址："+Constant.getServiceUrl()+"/user/wallat");
        // The request body is two form fields, params with the Gson JSON of the bean and appkey;
        // every request in this class uses the same shape.
        kjh.post(Constant.getServiceUrl()+"/user/wallat", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("我的钱包接口----返回值："+t);
                    // Turns any percent sign that is not followed by two hex digits into %25, so
                    // URLDecoder.decode does not throw on it: "rate 5%" becomes "rate 5%25" and
                    // decodes back to "rate 5%", while "%E4" stays for decoding. Decoding also
                    // turns each plus sign into a space.
                    t=t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t=URLDecoder.decode(t,"utf-8");
                    // The reply is parsed twice: Gson reads code and msg here, and on success
                    // org.json takes the data member as text, which Gson then parses into the
                    // wallet bean.
                    BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        System.out.println("我的钱包接口----成功："+backRespondBean.getMsg());
                        try {
                            JSONObject jsonObject=new JSONObject(t);
                            String data=jsonObject.getString("data");
                            BackMyWalletBean backMyWalletBean=gson.fromJson(data, BackMyWalletBean.class);
                            tv_balance.setText(backMyWalletBean.getBalance()+"");
                            tv_sousou.setText(backMyWalletBean.getSsMoney()+"");
                            // Kept in a field as well as shown, because the transfer and coin
                            // withdrawal popups validate against this number and not against the
                            // TextView text.
                            sousou=backMyWalletBean.getSsMoney();

                            tv_xiaoshoujine.setText(backMyWalletBean.getSaleMoney()+"");
                            saleMoney=backMyWalletBean.getSaleMoney();

                            // The same rate is shown in the headline below and used by the popups'
                            // live conversion preview.
                            percentage=backMyWalletBean.getPercentage();

                            tv_sousouToday.setText("今日飕飕币价格："+backMyWalletBean.getPercentage());
                            // A null rule leaves reward unchanged, so the recharge popup shows the
                            // last rule received, or an empty string if none was ever received.
                            if(backMyWalletBean.getRechargeRule()!=null){
                                reward=backMyWalletBean.getRechargeRule();
                            }

                            // withdraw and miniSousouAmount feed the withdrawal popups' fee text,
                            // hint and minimum check; a popup opened before this response sees an
                            // empty fee and a minimum of 0.
                            withdraw=backMyWalletBean.getWithdraw();
                            miniSousouAmount=backMyWalletBean.getMinimumAmount();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        System.out.println("我的钱包接口----失败："+backRespondBean.getMsg());
                        // A non-0000 code shows the server's own message, and all stored figures
                        // keep their previous values.
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any exception while decoding or parsing lands here as well, so a malformed
                    // reply shows the same connection hint as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("我的钱包接口----返回值："+strMsg);
                // Transport failure: nothing is updated and no loading dialog needs dismissing,
                // because myWallet shows none.
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }

        });
    }

    //飕飕币兑换比率走势图
    public void lineView_sousou(double maxLabels) {
        //点
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Builds a line chart from bodyList and appends it to linearLayout, so the container has
        // to be cleared first or charts pile up; maxLabels is the largest rate and sets the top of
        // the Y axis.
        XYSeries series = new XYSeries("飕飕币兑换比率");

        // Points are placed at x = 1, 2, 3 and so on; the label loop below uses the same positions
        // so each point lines up with its checkTime text. A result that is not a number throws
        // NumberFormatException out of this method.
        float x = 1;
        for(int i=0;i<bodyList.size();i++){
            series.add(x,Double.parseDouble(bodyList.get(i).getResult()));
            x++;
        }

        dataset.addSeries(series);

        //图表样式
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMarginsColor(Color.rgb(244,244,244));//设置背景颜色  #f4f4f4
        renderer.setAxesColor(Color.rgb(61,61,61));//设置坐标轴颜色
        renderer.setGridColor(Color.rgb(61,61,61));//设置网格轴颜色
        renderer.setLabelsColor(Color.rgb(61,61,61));//设置文本框颜色
        // Panning is allowed only along X and zoom is off, so the user scrolls through dates while
        // the Y scale stays fixed.
        renderer.setPanEnabled(true, false);
        renderer.setZoomButtonsVisible(false);//设置是否显示放大缩小按钮
        renderer.setZoomEnabled(false,false);//设置是否放大缩小

        //显示图例
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        //设置坐标轴
        renderer.setXTitle("日期");
        renderer.setYTitle("飕飕币兑换比率");
        renderer.setAxisTitleTextSize(25);//坐标轴标题文字大小

        //设置图表
        renderer.setChartTitle("飕飕币兑换比率走势图");
        renderer.setChartTitleTextSize(30);//图表标题文字大小

        //设置标签
        renderer.setLabelsTextSize(25);//设置数字文字大小
        renderer.setXLabelsColor(Color.rgb(61,61,61));//设置x坐标轴数字的颜色
        renderer.setYLabelsColor(0,Color.rgb(61,61,61));//设置y坐标轴数字的颜色
        renderer.setLegendTextSize(25);
        renderer.setLegendHeight(48);

        renderer.setPointSize(8);
        renderer.setYAxisMin(0);
        // The Y axis runs from 0 to one unit above the highest rate: rates 1.2, 3.4 and 2.0 give a
        // top of 4.4, and an empty list gives 0 to 1.
        renderer.setYAxisMax(maxLabels+1);
        renderer.setYLabels(10);
        renderer.setXAxisMin(0);
        // Only x 0 to 5 is visible at first, so about five points fit on screen and later ones are
        // reached by panning.
        renderer.setXAxisMax(5);

        //设置网格
        renderer.setShowGrid(true);


        double lable=1;
        for(int i=0;i<bodyList.size();i++){
            renderer.addXTextLabel(lable,bodyList.get(i).getCheckTime()+"");//自定义X轴标签
            lable++;
        }

        // Zero numeric X labels hides the default numbers, leaving only the checkTime text labels
        // added above.
        renderer.setXLabels(0);
        //设置边距
        renderer.setMargins(new int[]{40, 40, 40, 0});

        // The single series renderer pairs with the single series in the dataset; showing chart
        // values prints each rate above its point.
        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        xyRenderer.setColor(Color.rgb(255,161,15));//序列的颜色
        xyRenderer.setPointStyle(PointStyle.CIRCLE);//序列点的样式
        xyRenderer.setFillPoints(true);//点是否是实心
        xyRenderer.setDisplayChartValues(true);//是否显示坐标点的值
        xyRenderer.setChartValuesSpacing(10);//设置坐标值和波动点的距离
        xyRenderer.setChartValuesTextSize(20);
        xyRenderer.setLineWidth(3);//波动线粗细

        renderer.addSeriesRenderer(xyRenderer);
        // Dataset and renderer must hold the same number of series, here one each, for the chart
        // view to build.
        GraphicalView graphicalView = ChartFactory.getLineChartView(this, dataset, renderer);

        graphicalView.setBackgroundColor(Color.rgb(244,244,244));//设置整体背景颜色
        //把图表添加到LinearLayout组件中
        linearLayout.addView(graphicalView);
    }

    //飕飕币兑换比率折线图
    private void lineChart(int dateFlag) {
        // Fetches the rate history for dateFlag (1 from initView and the day tab, 2 from the week
        // tab) and draws it; the loading dialog ignores outside touches until one of the callbacks
        // dismisses it.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoLineChartBean lineChartBean=new GoLineChartBean();
        lineChartBean.setDateFlag(dateFlag);
        Gson gson = new Gson();
        String input = gson.toJson(lineChartBean);
        params.put("params", input);
        params.put("appkey", Constant.getAppKey());
        kjh.post(Constant.getServiceUrl()+"/user/ssbExchange", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed before any parsing, so a parse failure below still removes the loading
                // dialog.
                shapeLoadingDialog.dismiss();
                try {
                    t=t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t=URLDecoder.decode(t,"utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        try {
                            JSONObject jsonObject=new JSONObject(t);
                            String data=jsonObject.getString("data");
                            BackLineChartBean backLineChartBean=gson.fromJson(data, BackLineChartBean.class);
                            // Replaces the field before drawing because lineView_sousou reads
                            // bodyList directly, not the converted array below.
                            bodyList=backLineChartBean.getRatioList();

                            // Rates arrive as strings; converting them here means a malformed
                            // value throws before anything is drawn and reaches the outer catch,
                            // since the inner one handles only JSONException.
                            Double [] result=new Double[bodyList.size()];
                            for(int i=0;i<bodyList.size();i++){
                                result[i]= Double.valueOf(bodyList.get(i).getResult());
                            }

                            //求最大兑换比率，作为Y轴上限
                            double max=result.length>0?result[0]:0;
                            // Linear scan for the highest rate starting from the first entry; with
                            // an empty list max stays 0 and an empty chart is still added.
                            for(int i=1;i<result.length;i++){
                                if(result[i]>max){
                                    max=result[i];
                                }
                            }
                            //滑动折线图
                            lineView_sousou(max);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //充值
    private void popupWindow_chongzhi() {
        // Opens the recharge popup; payType is set to 1 so an icon choice from an earlier popup
        // does not carry over.
        payType=1;
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_chongzhi, null);
        et_number= (EditText) view.findViewById(R.id.et_number);
        // The filter limits are static fields, so each popup assigns its own pair just before
        // attaching a filter: recharge and sales withdrawal use Integer.MAX_VALUE with 2, the coin
        // popups 999999 with 4.
        CashierInputFilter.MAX_VALUE=Integer.MAX_VALUE;
        CashierInputFilter.POINTER_LENGTH=2;
        et_number.setFilters(new InputFilter[]{new CashierInputFilter()});
        final ImageView iv_alipay = (ImageView) view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = (ImageView) view.findViewById(R.id.iv_wechart);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        TextView tv_reward= (TextView) view.findViewById(R.id.tv_reward);
        // reward comes from the last wallet response and is empty if none has arrived yet.
        tv_reward.setText("充值奖励政策："+reward);

        // The popup is half the screen height in pixels, e.g. 960 on a 1920-pixel screen; the
        // other popups use a fixed 800 pixels.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int heights = dm.heightPixels;
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, heights / 2, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        // Setting a background drawable and making the popup outside-touchable lets a tap outside
        // the popup dismiss it.
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        // ADJUST_RESIZE lets the soft keyboard shrink the popup instead of covering the amount
        // field.
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet), Gravity.BOTTOM, 0, 0);
        // Every way the popup closes (cancel, confirm or an outside tap) restores full opacity
        // through this listener, which undoes the dimming on the next line.
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        // The two icons act as a radio pair: each click stores its payType and swaps the light and
        // dark images.
        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Checks run in order: empty text, then a value of 0 such as "0.00"; only a
                // positive amount closes the popup and creates an order.
                if(et_number.getText().toString().equals("")){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_chongzhi), "请输入充值金额", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_number.getText().toString())==0){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_chongzhi), "充值金额不能为0", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    // The popup closes before the order request; payType 1 becomes rechargeType
                    // "2" and any other value "3", and balanceRecharge uses the same string later
                    // to choose Alipay or WeChat.
                    popupWindow_leaveType.dismiss();
                    //选择支付方式  1支付宝，2微信支付
                    if(payType==1){
                        //插入待充值的充值订单明细
                        balanceRecharge("2");
                    }else{
                        //插入待充值的充值订单明细
                        balanceRecharge("3");
                    }
                }
            }
        });
    }

    //转让
    private void popupWindow_zhuanrang() {
        // Collects a phone number and a coin amount, checks them against telRegex and sousou, then
        // transfers at once, asks for the pay password, or opens the password setup screen.
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_zhuanrang, null);
        et_phone_zhuanrang= (EditText) view.findViewById(R.id.et_phone);
        et_sousou_zhuanrang= (EditText) view.findViewById(R.id.et_sousou);
        // Coin amounts allow up to 999999 and 4 decimals, values shared with the other coin
        // popups.
        CashierInputFilter.MAX_VALUE=999999;
        CashierInputFilter.POINTER_LENGTH=4;
        et_sousou_zhuanrang.setFilters(new InputFilter[]{new CashierInputFilter()});
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        // Fixed 800-pixel height, unlike the recharge popup's half-screen height.
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Checks stop at the first failure: phone format, empty amount, zero, then an
                // amount above sousou; with sousou 50, entering 50 passes and 50.0001 is refused.
                if(!et_phone_zhuanrang.getText().toString().matches(telRegex)){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "请输入正确的手机号", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(et_sousou_zhuanrang.getText().toString().equals("")){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "请输入转让飕飕币", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_zhuanrang.getText().toString())==0){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "转让飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_zhuanrang.getText().toString())>sousou){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_zhuanrang), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    popupWindow_leaveType.dismiss();
                    // isNoPassword 1 skips the dialog and transfers at once; otherwise
                    // isPayPassword 1 means a password has to be entered, and any other value
                    // sends the user to set one. Both keys read as 0 when missing.
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isNoPassword", 0) == 1){
                        transferAndPresentation(1,et_sousou_zhuanrang.getText().toString(),et_phone_zhuanrang.getText().toString());//无密支
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isPayPassword", 0) == 1){
                            //支付密码
                            popFlag=1;
                            // popFlag was set on the line before, because checkPayPassword's
                            // callback depends on it to resume the transfer.
                            payDialog();
                        }else{
                            //跳转到设置支付密码页面
                            Intent intent=new Intent(MyWalletActivity.this, ResetPasswordActivity.class);
                            // passwordType 1 is passed to ResetPasswordActivity; the transfer is
                            // not kept and has to be entered again once a password exists.
                            intent.putExtra("passwordType",1);
                            startActivity(intent);
                        }
                    }
                }

            }
        });
    }

    //提现
    private void popupWindow_tixian() {
        // Converts coins to wallet balance: the popup previews the converted amount as the user
        // types and submits turnoverType 2 with an empty phone.
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_tixian, null);
        // A local tv_balance that hides the field of the same name; the watcher writes to this
        // popup's preview, not to the main balance display.
        final TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        et_sousou_tixian= (EditText) view.findViewById(R.id.et_sousou);
        CashierInputFilter.MAX_VALUE=999999;
        CashierInputFilter.POINTER_LENGTH=4;
        et_sousou_tixian.setFilters(new InputFilter[]{new CashierInputFilter()});
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);


        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        //监听提现输入变化
        et_sousou_tixian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cleared input resets the preview to zero instead of parsing an empty string.
                if(editable.toString().equals("")){
                    tv_balance.setText("飕飕币转换成余额：￥0.00");
                }else{
                    // Preview is coins times percentage, rounded half up to 2 places: 20 coins at
                    // 0.5 gives 10.0, and doubleValue drops trailing zeros, so the text reads 10.0
                    // rather than 10.00. new BigDecimal(double) takes the product's exact binary
                    // value before rounding.
                    BigDecimal money=new BigDecimal(Double.parseDouble(editable.toString())*percentage);
                    tv_balance.setText("飕飕币转换成余额：￥"+money.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }

            }

        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Same order as the transfer checks without the phone: empty, zero, then more than
                // sousou.
                if(et_sousou_tixian.getText().toString().equals("")){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "请输入提现飕飕币", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_tixian.getText().toString())==0){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "提现飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_tixian.getText().toString())>sousou){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    popupWindow_leaveType.dismiss();
                    //先判断是否设置了支付密码
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isNoPassword", 0) == 1){//选择无密支付
                        // With no-password mode the request goes out directly with an empty phone,
                        // since a phone is only used for transfers.
                        transferAndPresentation(2,et_sousou_tixian.getText().toString(),"");//无密支
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isPayPassword", 0) == 1){
                            //支付密码
                            popFlag=2;
                            payDialog();
                        }else{
                            //跳转到设置支付密码页面
                            Intent intent=new Intent(MyWalletActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType",1);
                            startActivity(intent);
                        }
                    }


                }
            }
        });
    }

    //提现到支付宝或微信
    private void popupWindow_tixian1() {
        // Coins to Alipay or WeChat: validated here, then handed to ApplicationForCashActivity
        // with withdrawType "1" rather than submitted from this class.
        payType=1;
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_tixian1, null);
        final TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        TextView tv_withdraw= (TextView) view.findViewById(R.id.tv_withdraw);
        // withdraw is shown as received, with no formatting or calculation here.
        tv_withdraw.setText("手续费："+withdraw);
        et_sousou_tixian1= (EditText) view.findViewById(R.id.et_sousou);
        // The limit is joined as a double, so a minimum of 100 reads as 100.0 in the hint and in
        // the error message below.
        et_sousou_tixian1.setHint("最小提现额度"+miniSousouAmount+"个飕飕币");
        CashierInputFilter.MAX_VALUE=999999;
        CashierInputFilter.POINTER_LENGTH=4;
        et_sousou_tixian1.setFilters(new InputFilter[]{new CashierInputFilter()});
        final ImageView iv_alipay = (ImageView) view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = (ImageView) view.findViewById(R.id.iv_wechart);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        //监听提现输入变化
        et_sousou_tixian1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().equals("")){
                    tv_balance.setText("飕飕币转换成人民币：￥0.00");
                }else{
                    // Same formula and rounding as the balance popup, only labelled as money
                    // rather than balance.
                    BigDecimal money=new BigDecimal(Double.parseDouble(editable.toString())*percentage);
                    tv_balance.setText("飕飕币转换成人民币：￥"+money.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }

            }

        });


        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Checks run empty, zero, below minimum, then above holdings; with
                // miniSousouAmount 100 and sousou 80, entering 90 reports the minimum, not the
                // shortage.
                if(et_sousou_tixian1.getText().toString().equals("")){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "请输入提现飕飕币", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_tixian1.getText().toString())==0){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "提现飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_tixian1.getText().toString())<miniSousouAmount){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "最小提现额度"+miniSousouAmount+"个飕飕币", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_sousou_tixian1.getText().toString())>sousou){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_tixian), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    popupWindow_leaveType.dismiss();

                    //判断是否设置了支付密码
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isNoPassword", 0) == 1){
                        // Extras: money is the raw typed coin text, payType 1 or 2 from the icons,
                        // withdrawType "1"; checkPayPassword's last branch sends the same extras
                        // after a password check.
                        Intent intent=new Intent(MyWalletActivity.this,ApplicationForCashActivity.class);
                        intent.putExtra("money",et_sousou_tixian1.getText().toString());
                        intent.putExtra("payType",payType);
                        intent.putExtra("withdrawType","1");
                        startActivity(intent);
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isPayPassword", 0) == 1){
                            //支付密码
                            popFlag=4;
                            payDialog();
                        }else{
                            //跳转到设置支付密码页面
                            Intent intent=new Intent(MyWalletActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType",1);
                            startActivity(intent);
                        }
                    }


                }
            }
        });
    }

    //销售金额提现
    private void popupWindow_xiaoshoutixian() {
        // Sales withdrawal, reachable only when qiyeRZ is 4: validated against saleMoney and
        // passed to ApplicationForCashActivity with withdrawType "3".
        payType=1;
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_xiaoshoutixian, null);
        et_number_xiaoshoutixian= (EditText) view.findViewById(R.id.et_number);
        // Money amounts use 2 decimals, as in the recharge popup, instead of the coin popups' 4.
        CashierInputFilter.MAX_VALUE=Integer.MAX_VALUE;
        CashierInputFilter.POINTER_LENGTH=2;
        et_number_xiaoshoutixian.setFilters(new InputFilter[]{new CashierInputFilter()});
        TextView tv_withdraw= (TextView) view.findViewById(R.id.tv_withdraw);
        tv_withdraw.setText("手续费："+withdraw);
        final ImageView iv_alipay = (ImageView) view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = (ImageView) view.findViewById(R.id.iv_wechart);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);


        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 800, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_my_wallet), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_leaveType.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if(et_number_xiaoshoutixian.getText().toString().equals("")){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_xiaoshoutixian), "请输入提现金额", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_number_xiaoshoutixian.getText().toString())==0){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_xiaoshoutixian), "提现金额不能为0", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(Double.parseDouble(et_number_xiaoshoutixian.getText().toString())>saleMoney){
                    Snackbar snackbar=Snackbar.make(view.findViewById(R.id.popupwindow_xiaoshoutixian), "销售金额不足", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    popupWindow_leaveType.dismiss();

                    //先判断是否设置了支付密码
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isNoPassword", 0) == 1){//选择无密支付
                        Intent intent=new Intent(MyWalletActivity.this,ApplicationForCashActivity.class);
                        intent.putExtra("money",et_number_xiaoshoutixian.getText().toString());
                        intent.putExtra("payType",payType);
                        // withdrawType "3" marks a sales withdrawal; checkPayPassword's popFlag 3
                        // branch builds the same intent.
                        intent.putExtra("withdrawType","3");
                        startActivity(intent);
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isPayPassword", 0) == 1){
                            //支付密码
                            popFlag=3;
                            payDialog();
                        }else{
                            //跳转到设置支付密码页面
                            Intent intent=new Intent(MyWalletActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("passwordType",1);
                            startActivity(intent);
                        }
                    }


                }
            }
        });
    }

    //PopupWindow设置透明度
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha runs from 0 (transparent) to 1 (opaque); the popups pass 0.6 to dim the
        // activity behind them and the dismiss listener passes 1.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    //popupwindow消失时恢复背景透明度
    public class poponDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Attached to every popup in this class, so the dimmed background is restored however the
         * popup closes.
         */
        @Override
        // 在dismiss中恢复透明度
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 支付宝支付业务
     *
     */
    private void alipay(String outTradeNo) {
        // Asks the payment service for a signed order string for outTradeNo, then runs the Alipay
        // SDK on a worker thread; the amount is the recharge field's text in yuan, while weChart
        // sends fen.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final String url="https://pay.example/service";
        GoPayBean goPayBean=new GoPayBean();
        goPayBean.setOutTradeNo(outTradeNo);
        // The total is the raw text of the recharge field, e.g. "12.5", read after its popup has
        // closed.
        goPayBean.setTotalFee(et_number.getText().toString());
        Gson gson = new Gson();
        String input = gson.toJson(goPayBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", input);
        kjh.post(url+"/AliPay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // A missing data or orderString member throws a JSONException into the catch
                    // below, and no payment starts.
                    JSONObject jsonObject=new JSONObject(t);
                    String data=jsonObject.getString("data");
                    JSONObject jsonObject1=new JSONObject(data);
                    final String orderString=jsonObject1.getString("orderString");

                    // payV2 waits for the Alipay flow to finish, so it runs on a new thread rather
                    // than the main thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MyWalletActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            // The result map goes to mHandler with what 0, and handleMessage
                            // processes it on the main thread.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    /**
     * Created while the activity's fields are set up on the main thread, so the no-argument
     * constructor binds it to the main looper and handleMessage can update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // PayResult wraps the SDK's map; only resultStatus "9000" counts as success
                    // and triggers myWallet to refresh the figures, and every other status shows
                    // the failure message.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "支付成功", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                        myWallet();
                    } else {
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "支付失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    //充值结算
    private void balanceRecharge(final String type) {
        // Creates a pending recharge order with the typed amount and rechargeType, then passes the
        // returned orderCode to alipay for "2" or to weChart for any other value.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoBalanceRechargeBean balanceRechargeBean=new GoBalanceRechargeBean();
        balanceRechargeBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // Money is the raw text of et_number, not a parsed number.
        balanceRechargeBean.setMoney(et_number.getText().toString());
        balanceRechargeBean.setRechargeType(type);
        final Gson gson = new Gson();
        String input = gson.toJson(balanceRechargeBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", input);
        kjh.post(Constant.getServiceUrl()+"/order/topUpOrder", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    t=t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t=URLDecoder.decode(t,"utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        // A missing orderCode throws a JSONException into the outer catch, and no
                        // payment request is made.
                        String data=new JSONObject(t).getString("data");
                        String orderCode=new JSONObject(data).getString("orderCode");

                        if(type.equals("2")){
                            //请求支付宝
                            alipay(orderCode);
                        }else{
                            //请求微信支付
                            weChart(orderCode);
                        }
                    }else{
                        // A failure code shows a fixed message here rather than the server's msg.
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "充值失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * 微信支付业务
     *
     */
    private void weChart(String orderCode) {
        // Asks the payment service to prepare a WeChat order for orderCode and passes the returned
        // fields to the WeChat SDK; this class has no handler for the WeChat result.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final String url="https://pay.example/service";
        GoPayBean goPayBean=new GoPayBean();
        goPayBean.setBody("平台充值");
        goPayBean.setOutTradeNo(orderCode);
        //元转分
        String total=new BigDecimal(et_number.getText().toString()).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
        // The total is converted from yuan to fen: "12.34" times 100 is 1234.00, rounded half up
        // to scale 0 and printed without exponent as "1234"; a value like "0.015" would become
        // "2".
        goPayBean.setTotalFee(total);

        Gson gson = new Gson();
        String input = gson.toJson(goPayBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", input);
        kjh.post(url+"/weipay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    String data=jsonObject.getString("data");
                    JSONObject jsonObject1=new JSONObject(data);


                    // Set before the request is sent, so code outside this class can see which
                    // flow started the payment.
                    flag=1;//设置微信支付回调值为充值值
                    String appId = "YOUR_WECHAT_APP_ID";
                    // 将该app注册到微信
                    IWXAPI api = WXAPIFactory.createWXAPI(MyWalletActivity.this, appId);
                    // The app is registered with this local id, while the request's appId below is
                    // taken from the service reply.
                    api.registerApp(appId);
                    // Every field except packageValue and extData is copied from the reply; a
                    // missing key throws a JSONException before sendReq runs.
                    PayReq req = new PayReq();
                    req.appId = jsonObject1.getString("appid");//你的微信appid
                    req.partnerId = jsonObject1.getString("partnerid");//商户号
                    req.prepayId = jsonObject1.getString("prepayid");//预支付交易会话ID
                    req.nonceStr = jsonObject1.getString("noncestr");//随机字符串
                    req.timeStamp = jsonObject1.getString("timestamp");//时间戳
                    req.packageValue = "Sign=WXPay";//扩展字段,这里固定填写Sign=WXPay
                    req.sign = jsonObject1.getString("sign");///签名
                    req.extData= "app data"; // optional
                    // The result comes back through the WeChat SDK, not mHandler; the wallet
                    // figures refresh in onStart when the activity is shown again.
                    api.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //飕飕券转让，提现
    private void transferAndPresentation(final int turnoverType, String count, String phone) {
        // Sends a coin transfer (turnoverType 1, with the recipient phone) or a coin-to-balance
        // withdrawal (2, with an empty phone) and reloads the wallet on success.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoTransferAndPresentationBean goTransferAndPresentationBean=new GoTransferAndPresentationBean();
        goTransferAndPresentationBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goTransferAndPresentationBean.setTurnoverType(turnoverType);
        // The count is the raw typed text, e.g. "12.5", validated only by the popup that called
        // this method.
        goTransferAndPresentationBean.setSsTurnoverCount(count);
        goTransferAndPresentationBean.setPhone(phone);
        // userType is 2 when the stored qiyeRZ is 4 and 1 otherwise, so it follows the last
        // isAuthentication response saved in preferences.
        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ", 0) == 4){
            goTransferAndPresentationBean.setUserType(2);
        }else{
            goTransferAndPresentationBean.setUserType(1);
        }

        final Gson gson = new Gson();
        String input = gson.toJson(goTransferAndPresentationBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", input);
        kjh.post(Constant.getServiceUrl()+"/user/ssWithdrawals", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("飕飕币转让提现接口----返回值："+t);
                    t=t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t=URLDecoder.decode(t,"utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
                    // Both branches show the server's msg; only success also reloads the wallet,
                    // so sousou and the displays reflect the change.
                    if(backRespondBean.getCode().equals("0000")){
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                        myWallet();
                    }else{
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled: OK closes it, rejects input shorter than six
     * characters, and otherwise starts checkPayPassword, which resumes the action that popFlag
     * names.
     */
    private void payDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("请输入支付密码：");
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_paypassword, null);
        builder.setView(v);
        // gpv is replaced on each call, so checkPayPassword reads the grid of the dialog that was
        // confirmed last.
        gpv = (GridPasswordView) v.findViewById(R.id.pswView);
        gpv.clearPassword();
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the length check, so the format error appears on the
                // activity's root view and the user has to start the action again.
                dialog.dismiss();
                if(gpv.getPassWord().length()<6){
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "格式错误，请重新输入", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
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
        // The back key and outside taps do not close the dialog; only the two buttons do, and
        // Cancel drops the pending action.
        builder.setCancelable(false);
        builder.show();
    }

    //校验支付密码
    private void checkPayPassword() {
        // Checks the typed pay password with the server; on success it resumes by popFlag: 1
        // transfer, 2 coins to balance, 3 sales withdrawal screen, anything else the coin
        // withdrawal screen.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoCheckPayPasswordBean goCheckPayPasswordBean=new GoCheckPayPasswordBean();
        goCheckPayPasswordBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // The password is read from gpv when the request is built, after its dialog has closed.
        goCheckPayPasswordBean.setPayPassword(gpv.getPassWord().toString());

        final Gson gson = new Gson();
        String input = gson.toJson(goCheckPayPasswordBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", input);
        kjh.post(Constant.getServiceUrl()+"/user/verifyPayPassword", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    t=t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t=URLDecoder.decode(t,"utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        // Amounts are read again from the closed popups' EditText fields, which
                        // still hold what was typed before the dialog opened.
                        if(popFlag==1){
                            //飕飕币转让
                            transferAndPresentation(1,et_sousou_zhuanrang.getText().toString(),et_phone_zhuanrang.getText().toString());
                        }else if(popFlag==2){
                            //飕飕券提现
                            transferAndPresentation(2,et_sousou_tixian.getText().toString(),"");
                        }else if(popFlag==3){
                            //销售提现
                            Intent intent=new Intent(MyWalletActivity.this,ApplicationForCashActivity.class);
                            // Same extras as the no-password path in popupWindow_xiaoshoutixian,
                            // using the payType still stored from that popup.
                            intent.putExtra("money",et_number_xiaoshoutixian.getText().toString());
                            intent.putExtra("payType",payType);
                            intent.putExtra("withdrawType","3");
                            startActivity(intent);
                        }else{
                            //跳转到提现界面
                            Intent intent=new Intent(MyWalletActivity.this,ApplicationForCashActivity.class);
                            intent.putExtra("money",et_sousou_tixian1.getText().toString());
                            intent.putExtra("payType",payType);
                            intent.putExtra("withdrawType","1");
                            startActivity(intent);
                        }
                    }else{
                        // A wrong password shows the server's message and the pending action is
                        // dropped.
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //是否实名认证
    private void isAuthentication() {
        // Fetches the authentication states and saves them as shimingRZ, qiyeRZ and peisongRZ for
        // MyClick and transferAndPresentation, then shows or hides the sales row.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoUserIdBean userId=new GoUserIdBean();
        userId.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String input = gson.toJson(userId);
        params.put("appkey", Constant.getAppKey());
        params.put("params", input);
        kjh.post(Constant.getServiceUrl()+"/user/approve", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    t=t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t=URLDecoder.decode(t,"utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        try {
                            JSONObject jsonObject=new JSONObject(t);
                            String data=jsonObject.getString("data");
                            BackIsAuthenticationBean backIsAuthenticationBean=gson.fromJson(data, BackIsAuthenticationBean.class);

                            // The states are written to the same TUSOUSOU preferences the click
                            // handlers read, so the gates only change after this reply.
                            SharedPreferences.Editor editor=getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
                            editor.putInt("shimingRZ",backIsAuthenticationBean.getIsRealAuthentication());
                            editor.putInt("qiyeRZ",backIsAuthenticationBean.getIsFirmAdit());
                            editor.putInt("peisongRZ",backIsAuthenticationBean.getDistributor());
                            // commit writes before it returns, and the next line reads the new
                            // qiyeRZ back from the preferences.
                            editor.commit();
                            // The sales row is visible only for qiyeRZ 4, the same value MyClick
                            // requires before opening the sales withdrawal popup.
                            if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ", 0) == 4){
                                ll_xiaoshoujine.setVisibility(View.VISIBLE);
                            }else{
                                ll_xiaoshoujine.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //初始化toolbar
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is cleared so only toolbar_title's text shows.
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("我的钱包");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //创建选项菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One always-visible item with id 100, which onOptionsItemSelected matches to open
        // BillActivity.
        menu.add(0, 100, 0, "账单").setTitle("账单").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    //选项菜单响应事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases still return super's result instead of returning true themselves.
        switch (item.getItemId()) {
            case 100:
                //账单
                startActivity(new Intent(this,BillActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One click handler for the main view: transfer and coin withdrawal need shimingRZ 4 and sales
     * withdrawal needs qiyeRZ 4, values stored by isAuthentication.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_chongzhi:
                    popupWindow_chongzhi();
                    break;
                case R.id.tv_day:
                    // Cleared first because lineView_sousou appends a new chart view each time it
                    // runs.
                    linearLayout.removeAllViews();
                    tv_day.setTextColor(Color.rgb(255,161,15));
                    tv_week.setTextColor(Color.rgb(127,127,127));
                    // The tapped tab turns orange and the other grey before the daily range
                    // (dateFlag 1) is loaded.
                    lineChart(1);
                    break;
                case R.id.tv_zhuanrang:
                    // shimingRZ 4 opens the transfer popup, 2 shows an in-progress message, and
                    // any other value, including the default 0 before isAuthentication has saved
                    // one, shows a prompt and opens RealnameAuthenticationActivity.
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ", 0) == 4){
                        popupWindow_zhuanrang();
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ", 0) == 2){
                            Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }else{
                            Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请先完成实名认证", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                            snackbar.show();

                            Intent intent=new Intent(MyWalletActivity.this, RealnameAuthenticationActivity.class);
                            startActivity(intent);
                        }
                    }

                    break;
                case R.id.tv_tixian:
                    // Same gate as transfer, except that any value other than 4 or 2 opens
                    // RealnameAuthenticationActivity without a prompt first.
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ", 0) == 4){
                        taskPictureDialog();
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ", 0) == 2){
                            Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }else{
                            Intent intent=new Intent(MyWalletActivity.this, RealnameAuthenticationActivity.class);
                            startActivity(intent);
                        }

                    }

                    break;
                case R.id.tv_xiaoshoutixian:
                    // qiyeRZ 4 opens the popup, 2 shows the in-progress message, and any other
                    // value prompts and opens CompanyAuthenticationActivity.
                    if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ", 0) == 4){
                        popupWindow_xiaoshoutixian();
                    }else{
                        if(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ", 0) == 2){
                            Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "企业认证中，请等待。", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }else{
                            Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_my_wallet), "请先完成企业认证", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyWalletActivity.this,R.color.snackbarcolor));
                            snackbar.show();

                            Intent intent=new Intent(MyWalletActivity.this, CompanyAuthenticationActivity.class);
                            startActivity(intent);
                        }

                    }

                    break;
                case R.id.tv_week:
                    linearLayout.removeAllViews();
                    tv_week.setTextColor(Color.rgb(255,161,15));
                    tv_day.setTextColor(Color.rgb(127,127,127));
                    // Loads the weekly range (dateFlag 2) after the colours swap and the old chart
                    // is removed.
                    lineChart(2);
                    break;
            }
        }
    }
}
