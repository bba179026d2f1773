/*
 * Shows the shop owner's menu of shop settings, goods management and order management, and lets
 * the last two open only when the server says the shop exists. Each time the screen resumes,
 * isHaveShop posts the stored userId with the app key to the shop-existence endpoint and copies
 * the returned flag into target. The click listener reads target: settings always opens, while
 * goods and orders open only when target is exactly "1" and otherwise show a snackbar asking the
 * user to set up the shop first. Until a successful reply arrives, target keeps its previous
 * value, which starts as "2", so both gated entries are blocked on a first visit.
 */
package com.garrono.tusousou.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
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
 * 类描述：我的店铺
 */
@Deprecated
public class ShopMineActivity extends MyBaseActivity{

    private TextView tv_set;
    private TextView tv_control;
    private TextView tv_order;
    /**
     * Only the exact string "1" unlocks goods and orders; any other value the server returns
     * blocks them, and a failed request leaves the last value in place.
     */
    private String target="2";//“1” 店铺已经开设 “2” 店铺未开设
    /**
     * A new dialog is built on every isHaveShop call, and both HTTP callbacks dismiss it before
     * they look at the reply.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_mine);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        // The check runs here rather than in onCreate, so coming back from the shop settings
        // screen re-queries the server and picks up a newly opened shop.
        super.onResume();
        isHaveShop();
    }

    private void initView() {
        tv_set = (TextView) findViewById(R.id.tv_set);
        tv_control = (TextView) findViewById(R.id.tv_control);
        tv_order = (TextView) findViewById(R.id.tv_order);
        // One listener serves all three entries and tells them apart by view id.
        MyClick click = new MyClick();
        tv_set.setOnClickListener(click);
        tv_control.setOnClickListener(click);
        tv_order.setOnClickListener(click);
    }

    // 判断该用户是否开通店铺
    private void isHaveShop(){
        // 打开加载遮罩
        shapeLoadingDialog = new ShapeLoadingDialog(ShopMineActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is assigned through the class, so this 8000 ms value is a static setting that
        // also applies to other KJHttp requests made after it.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cacheTime of 0 asks KJHttp not to reuse cached replies, so each resume sees the
        // server's current flag.
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences preferences = getSharedPreferences("TUSOUSOU",MODE_PRIVATE);
        // With no stored userId the request is still sent, carrying an empty string.
        goUserIdBean.setUserId(preferences.getString("userId",""));
        final Gson gson = new Gson();
        String json = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        // The server receives two form fields: appkey, and params holding the Gson JSON of the
        // bean, e.g. {"userId":"..."}.
        httpParams.put("params",json);
        kjHttp.post(Constant.getServiceUrl().concat("/user/selShopExistence"),httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // A percent sign not followed by two hex digits would make URLDecoder throw,
                    // so it is escaped first: "50%" becomes "50%25" and decodes back to "50%",
                    // while "%E5" is left alone and decoded as a UTF-8 byte.
                    String text = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String data = URLDecoder.decode(text, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(data,BackRespondBean.class);
                    // A missing code makes equals throw, which falls into the catch below and
                    // shows the network message.
                    if(backRespondBean.getCode().equals("0000")){
                        JSONObject jsonObject = new JSONObject(data);
                        // getString also returns the JSON text of a nested object, so data can
                        // arrive either as an object or as a string holding JSON, and both parse
                        // on the next line.
                        String data2 = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data2);
                        // If the key is absent a JSONException is thrown and target keeps its old
                        // value.
                        target = object.getString("selShopExistence");
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_mine), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMineActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e){
                    // This catch covers decoding, Gson and JSON errors as well as network-shaped
                    // ones, all shown with the same connection message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_mine), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMineActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_mine), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMineActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //初始化Toolbar
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("我的店铺");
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
        // With no break, finish() is followed by the super call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The intent gets a target class only in branches that start an activity; the blocked
            // branches never use it.
            Intent intent = new Intent();
            switch (v.getId()){
                case R.id.tv_set://店铺设置
                    intent.setClass(ShopMineActivity.this,ShopMessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_control://货物管理
                    if(target.equals("1")){
                        intent.setClass(ShopMineActivity.this,ShopGoodsActivity.class);
                        startActivity(intent);
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_mine), "请先完善店铺设置，开设店铺。", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMineActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                case R.id.tv_order://订单管理
                    if(target.equals("1")){
                        intent.setClass(ShopMineActivity.this,ShopOrderActivity.class);
                        startActivity(intent);
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_mine), "请先完善店铺设置，开设店铺。", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopMineActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
            }
        }
    }
}
