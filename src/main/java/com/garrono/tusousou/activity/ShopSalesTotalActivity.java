/*
 * Lets a shop owner choose a start and end date and fetch the order count and sales amount for
 * that range. Two rows open date pickers that write the chosen day as text into the start or end
 * label, and these labels are the only place the choice is kept. The query button parses both
 * labels into startDate and endDate, checks that both are set and correctly ordered, and only then
 * calls saleTotal. saleTotal posts the userId and the two label strings to the sales-count
 * endpoint, decodes the URL-encoded reply, and writes the count and amount into the two result
 * labels, or shows a snackbar on a bad code, bad data or a failed request.
 */
package com.garrono.tusousou.activity;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackSaleTotalBean;
import com.garrono.tusousou.bean.GoSaleTotalBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 类描述：销量统计
 */

public class ShopSalesTotalActivity extends MyBaseActivity {

    private LinearLayout ll1;
    private LinearLayout ll2;
    private TextView tv_stime;
    private TextView tv_etime;
    private TextView tv_ordernum;
    private TextView tv_money;
    /**
     * Read once in onCreate, so every picker opens on the day the screen was created, not on a
     * date chosen earlier.
     */
    private Calendar calendar;
    private Button btn_enquiry;
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Set only by the query click from the label text and used solely for the ordering check
     * there.
     */
    private Date startDate;
    /**
     * Same source and use as startDate, for the end label.
     */
    private Date endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_sales_total);
        PublicWay.activityList.add(this);
        calendar = Calendar.getInstance();
        initToolbar();
        initView();
    }

    private void initView() {
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        tv_stime = (TextView) findViewById(R.id.tv_stime);
        tv_etime = (TextView) findViewById(R.id.tv_etime);
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btn_enquiry = (Button) findViewById(R.id.btn_enquiry);
        MyClick click = new MyClick();
        ll1.setOnClickListener(click);
        ll2.setOnClickListener(click);
        btn_enquiry.setOnClickListener(click);
    }

    // 选择时间日期的对话框
    private void dataDialog(final int time){
        DatePickerDialog datePickerDialog = new DatePickerDialog(ShopSalesTotalActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if(time==1){
                    // Month is zero-based in the callback, hence +1, and no zero padding is added,
                    // so March 2 gives "YEAR-3-2"; this still parses with "yyyy-MM-dd" because
                    // numeric fields accept fewer digits.
                    tv_stime.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                }else{
                    tv_etime.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                }
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void saleTotal(){
        // 打开加载遮罩
        shapeLoadingDialog = new ShapeLoadingDialog(ShopSalesTotalActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is static, so this 8000 ms value is shared with other KJHttp requests made
        // afterwards.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);
        HttpParams httpParams = new HttpParams();
        GoSaleTotalBean goSaleTotalBean = new GoSaleTotalBean();
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU",MODE_PRIVATE);
        goSaleTotalBean.setUserId(preferences.getString("userId",""));
        // Dates are sent exactly as the labels show them, in the unpadded year-month-day form the
        // picker writes.
        goSaleTotalBean.setBeginTime(tv_stime.getText().toString());
        goSaleTotalBean.setEndTime(tv_etime.getText().toString());
        final Gson gson = new Gson();
        String json = gson.toJson(goSaleTotalBean);
        httpParams.put("appkey",Constant.getAppKey());
        httpParams.put("params",json);
        kjHttp.post(Constant.getServiceUrl().concat("/order/orderSalesCounts"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Escapes a percent sign not followed by two hex digits so URLDecoder does not
                    // throw, e.g. "10%" becomes "10%25" and decodes back to "10%".
                    String text = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String data = URLDecoder.decode(text, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(data,BackRespondBean.class);
                    // Only "0000" counts as success; any other code shows the server's msg text
                    // and leaves the previous results on screen.
                    if(backRespondBean.getCode().equals("0000")){
                        // Failures while reading the "data" payload are logged, a snackbar is
                        // shown, and the count and amount fields are cleared.
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // getString gives the JSON text of "data" whether it arrives as a
                            // nested object or as a string, and Gson maps that text onto the
                            // result bean.
                            String data2 = jsonObject.getString("data");
                            BackSaleTotalBean backSaleTotalBean = gson.fromJson(data2,BackSaleTotalBean.class);
                            // String concatenation shows the word null if the bean has no count or
                            // amount.
                            tv_ordernum.setText("订单数量："+backSaleTotalBean.getSalesCounts());
                            tv_money.setText("订单金额：￥"+backSaleTotalBean.getSalesMoney());
                        }catch (Exception e){
                            e.printStackTrace();
                            tv_ordernum.setText("订单数量：");
                            tv_money.setText("订单金额：");
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), "数据获取失败，请稍后再试", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    // Reached on decoding or top-level parse errors, including a missing code, and
                    // reported with the connection message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures leave the previous count and amount labels unchanged.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //初始化Toolbar
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("销量统计");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);//不加不会显示图标
    }
    //Toolbar点击返回
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();//返回
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener serves both date rows and the query button, dispatching on view id.
     */
    public class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll1:
                    dataDialog(1);
                    break;
                case R.id.ll2:
                    dataDialog(2);
                    break;
                case R.id.btn_enquiry://查询
                    // 判断时间
                    try {
                        // Parsing runs before the empty checks: an empty label throws
                        // ParseException, which is swallowed and leaves that date at its previous
                        // value, but the checks below stop the query first.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        startDate = simpleDateFormat.parse(tv_stime.getText().toString());
                        endDate = simpleDateFormat.parse(tv_etime.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                   // The checks run in order, so the after comparison is reached only when both
                   // labels hold picker text and were just parsed.
                   if(tv_stime.getText().toString().equals("")){
                       Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), "请选择开始时间", Snackbar.LENGTH_SHORT);
                       snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this, R.color.snackbarcolor));
                       snackbar.show();
                   }else if(tv_etime.getText().toString().equals("")){
                       Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), "请选择截止时间", Snackbar.LENGTH_SHORT);
                       snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this, R.color.snackbarcolor));
                       snackbar.show();
                   } else if(startDate.after(endDate)){
                       Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_sales_total), "开始日期应早于截止日期", Snackbar.LENGTH_SHORT);
                       snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopSalesTotalActivity.this, R.color.snackbarcolor));
                       snackbar.show();
                   }else{
                       // Only this branch sends a request; every other branch just shows a
                       // snackbar.
                       saleTotal();
                   }
                    break;
            }
        }
    }
}
