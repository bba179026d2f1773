package com.garrono.tusousou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoMessageDetailBean;
import com.garrono.tusousou.bean.MessageList;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Loads one message by the "messageId" extra and shows its title, content and push time. When it
 * carries an orderId, tapping the content opens that order.
 */
public class MessageDetailActivity extends MyBaseActivity {

    private TextView tv_title, tv_content, tv_time;
    private ShapeLoadingDialog shapeLoadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        messageDetail();
    }

    /**
     * The loading dialog cannot be dismissed by touching outside it; onSuccess and onFailure both
     * close it.
     */
    private void messageDetail() {
        shapeLoadingDialog = new ShapeLoadingDialog(MessageDetailActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so the 8000 value also applies to every later KJHttp request
        // in the process.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final GoMessageDetailBean goMessageDetailBean = new GoMessageDetailBean();
        // The id is sent as a JSON-encoded GoMessageDetailBean in the "params" field, alongside
        // the app key.
        goMessageDetailBean.setMssId(getIntent().getStringExtra("messageId"));
        final Gson gson = new Gson();
        String mssId = gson.toJson(goMessageDetailBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", mssId);
        kjh.post(Constant.getServiceUrl().concat("/user/messageDetail"), params, new HttpCallBack() {

            @Override
            public void onSuccess(final String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Any '%' not followed by two hex digits becomes "%25", so URLDecoder.decode
                    // does not throw on it. For example, "50% off" decodes back to "50% off",
                    // while "%41" still decodes to "A". Decoding also turns '+' into a space.
                    String result = t.replaceAll("%(?![0-9a-fA-F]{2})",
                            "%25");
                    String result1 = URLDecoder.decode(result, "utf-8");
                    final BackRespondBean backRespondBean = gson.fromJson(result1, BackRespondBean.class);
                    // "0000" is the success code; any other code shows the server's msg text
                    // instead.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result1);
                            final MessageList messageList = gson.fromJson(jsonObject.getString("data"), MessageList.class);
                            // Each field that is null or empty hides its view rather than showing
                            // blank text.
                            if (messageList.getTitle()!=null&&!messageList.getTitle().equals("")){
                                tv_title.setText(""+messageList.getTitle());
                            }else {
                                tv_title.setVisibility(View.GONE);
                            }
                            if (messageList.getContext()!=null&&!messageList.getContext().equals("")){
                                tv_content.setText(""+messageList.getContext());
                            }else {
                                tv_content.setVisibility(View.GONE);
                            }
                            if (messageList.getPushTime()!=null&&!messageList.getPushTime().equals("")){
                                tv_time.setText(""+messageList.getPushTime());
                            }else {
                                tv_time.setVisibility(View.GONE);
                            }
                            // The coloured range runs from the first '[' to the first ']'
                            // inclusive. If either bracket is missing or they are out of order,
                            // no colour is applied, but the click handler is still attached.
                            if (null!=messageList.getOrderId()) {
                                SpannableStringBuilder ss = new SpannableStringBuilder(tv_content.getText().toString());
                                int spanStart = tv_content.getText().toString().indexOf("[");
                                int spanEnd = tv_content.getText().toString().indexOf("]") + 1;
                                // 将方括号及其中的内容标为橙色
                                if (spanStart >= 0 && spanEnd > spanStart) {
                                    ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff,
                                            0xa1, 0x0f)), spanStart, spanEnd,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                tv_content.setText(ss);
                                tv_content.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(MessageDetailActivity.this,MyOrderDetailActivity.class);
                                        intent.putExtra("orderId",messageList.getOrderId());
                                        intent.putExtra("orderState",messageList.getOrderState());
                                        // Order state "6" sends pingjiaFlag 1; every other state
                                        // sends 2.
                                        if (messageList.getOrderState().equals("6")) {
                                            intent.putExtra("pingjiaFlag", 1);
                                        }else {
                                            intent.putExtra("pingjiaFlag",2);
                                        }
                                        startActivity(intent);
                                    }
                                });

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_detail), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageDetailActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    // Decoding or parsing failures land here as well, so a malformed response also
                    // shows the network-connection message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_detail), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageDetailActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_detail), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageDetailActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("通知详情");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 设置返回键可用
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                // Returning true marks the home press as handled, so the base class does not see
                // it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
