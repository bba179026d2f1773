/*
 * Shows the user's personal centre: it loads the profile from the server, fills the header and
 * membership widgets, and routes each menu entry to its screen. onCreate builds the HTTP client,
 * binds the views, then posts getInformation, whose callback fills those views, stores the
 * certification states in the TUSOUSOU preferences and keeps the share reward rule. MyClick later
 * reads that stored state and rule, so the shop and invite entries depend on the last successful
 * load. onResume separately switches the message icon from three notification flags in the same
 * preferences.
 */
package com.garrono.tusousou.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackInformationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class AllMineActivity extends MyBaseActivity {
    /**
     * Static handle to the most recently created instance; each onCreate overwrites it.
     */
    public static AllMineActivity mineActivity;
    private RelativeLayout rl_mineBg;
    private RoundImageView iv_head;
    private TextView tv_name, tv_phonenum, tv_identity, tv_shoucang, tv_order,
            tv_message, tv_wallet, tv_address, tv_service, tv_shop, tv_friend,
            tv_set, tv_voucher;
    private KJHttp kjHttp;
    private ShapeLoadingDialog shapeLoadingDialog;
    private ImageView iv_open_vip;
    private TextView tv_superman;
    private LinearLayout ll_vip;
    private TextView tv_onsale;
    private LinearLayout ll_myonsale;
    /**
     * Starts empty and is set only after a successful profile load, so inviting friends before
     * that passes an empty rule.
     */
    private String largessRule = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_mine);
        // Registers this activity in the shared list kept by PublicWay.
        PublicWay.activityList.add(this);
        mineActivity = this;
        // The loading dialog is shown before the request and is dismissed on every path of both
        // callbacks, including a parse failure.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so this sets the timeout for every KJHttp request, not just
        // this one.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cache time of zero keeps the profile request from reusing a stored response, so each
        // visit fetches fresh data.
        config.cacheTime = 0;
        kjHttp = new KJHttp(config);
        // Views must be bound before getInformation, because its callback writes straight into
        // these fields.
        initToolbar();
        initView();
        getInformation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If any of the order, announcement or system flags is true, the message entry shows the
        // my03 icon; only when all three are false or unset does it show my04. This runs on every
        // resume, so it picks up flags changed on other screens.
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_dingdan", false) || getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_gonggao", false) || getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_xitong", false)) {
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AllMineActivity.this, R.mipmap.my03), null, null);
        } else {
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(AllMineActivity.this, R.mipmap.my04), null, null);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rl_mineBg = (RelativeLayout) findViewById(R.id.rl_mineBg);
        iv_head = (RoundImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
        tv_identity = (TextView) findViewById(R.id.tv_identity);
        tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_wallet = (TextView) findViewById(R.id.tv_wallet);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_set = (TextView) findViewById(R.id.tv_set);
        tv_voucher = (TextView) findViewById(R.id.tv_voucher);
        iv_open_vip = (ImageView) findViewById(R.id.iv_open_vip);
        tv_superman = (TextView) findViewById(R.id.tv_superman);
        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
        tv_onsale = (TextView) findViewById(R.id.tv_onsale);
        ll_myonsale = (LinearLayout) findViewById(R.id.ll_myonsale);
        // One listener instance serves every clickable entry and branches on the view id.
        MyClick myClick = new MyClick();
        rl_mineBg.setOnClickListener(myClick);
        tv_shoucang.setOnClickListener(myClick);
        tv_order.setOnClickListener(myClick);
        tv_message.setOnClickListener(myClick);
        tv_wallet.setOnClickListener(myClick);
        tv_address.setOnClickListener(myClick);
        tv_service.setOnClickListener(myClick);
        tv_shop.setOnClickListener(myClick);
        tv_friend.setOnClickListener(myClick);
        tv_set.setOnClickListener(myClick);
        tv_voucher.setOnClickListener(myClick);
        iv_open_vip.setOnClickListener(myClick);
        tv_superman.setOnClickListener(myClick);
        ll_myonsale.setOnClickListener(myClick);
    }

    /**
     * 请求用户信息
     */
    private void getInformation() {
        // The request body is form data with two fields: appkey, and params holding the Gson JSON
        // of a bean carrying the stored userId.
        final HttpParams params = new HttpParams();
        GoUserIdBean lb = new GoUserIdBean();
        // If no userId has been saved, an empty string is sent.
        lb.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        Gson gson = new Gson();
        String jsondata = gson.toJson(lb);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsondata);
        kjHttp.post(Constant.getServiceUrl() + "/user/findUserInfo2",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            // 将不成对的%转义，避免URLDecoder报错
                            String str = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                            String res = URLDecoder.decode(str, "utf-8");
                            Gson gson = new Gson();
                            // An empty body makes Gson return null, so the getCode call below
                            // throws, and the outer catch then shows the network message.
                            BackRespondBean brb = gson.fromJson(res,
                                    BackRespondBean.class);
                            // Only "0000" counts as success. A missing code is treated like any
                            // other non-"0000" code, so the server's msg is shown.
                            if ("0000".equals(brb.getCode())) {
                                try {
                                    // The decoded text is parsed again to pull out the "data"
                                    // field as a string, which Gson then maps to the profile bean.
                                    // If "data" is missing, a JSONException is thrown and only
                                    // logged, but the dialog is still dismissed below.
                                    JSONObject obj = new JSONObject(res);
                                    BackInformationBean lb = gson.fromJson(
                                            obj.getString("data"),
                                            BackInformationBean.class);
                                    // Glide loads the photo URL as a bitmap and shows the head
                                    // placeholder until it arrives.
                                    Glide.with(AllMineActivity.this)
                                            .load(lb.getPhoto()).asBitmap()
                                            .placeholder(R.mipmap.head)
                                            .into(iv_head);
                                    // An empty or null name shows the placeholder "用户名".
                                    tv_name.setText(lb.getName() == null || lb.getName().equals("") ? "用户名" : lb.getName());
                                    // Concatenating with "" turns the value into a String, so a
                                    // null mobile appears as the text "null".
                                    tv_phonenum.setText(lb.getMobile() + "");
                                    tv_onsale.setText(lb.getCouponSum());
                                    // 0:普通会员
                                    if ("0".equals(lb.getVip())) {
                                        tv_superman.setVisibility(View.INVISIBLE);
                                        ll_vip.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_superman.setVisibility(View.VISIBLE);
                                        ll_vip.setVisibility(View.GONE);
                                    }
                                    // Only isPass 4 gets the enterprise label; every other value
                                    // gets the personal label.
                                    if (lb.getIsPass() == 4) {
                                        tv_identity.setText("(企业版)");
                                    } else {
                                        tv_identity.setText("(个人版)");
                                    }
                                    // commit writes synchronously. MyClick's shop entry reads
                                    // qiyeRZ1 from here, so it sees the value from the last
                                    // successful load; before any load it sees 0, or whatever an
                                    // earlier session stored.
                                    SharedPreferences.Editor editor = getSharedPreferences(
                                            "TUSOUSOU", MODE_PRIVATE).edit();
                                    editor.putInt("shimingRZ1",
                                            lb.getIsAuthentic());
                                    editor.putInt("qiyeRZ1", lb.getIsPass());
                                    editor.commit();
                                    //分享有奖规则,LargessRule
                                    largessRule = lb.getLargessRule();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                shapeLoadingDialog.dismiss();
                            } else {
                                // A non-"0000" code shows the server's msg text in a Snackbar.
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), brb.getMsg(), Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMineActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                                shapeLoadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while decoding or parsing ends up here and is reported
                            // to the user as a network problem.
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMineActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            shapeLoadingDialog.dismiss();
                        }

                    }

                    // Called by KJHttp when the request itself fails, such as on a timeout or an
                    // HTTP error; a generic "network failed, try later" message is shown.
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        shapeLoadingDialog.dismiss();
                    }
                });

    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        // The toolbar's own title is blanked so only the separate toolbar_title TextView shows
        // "个人中心".
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("个人中心");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // This enables the up arrow, whose android.R.id.home click is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * toolbar返回键设置
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; every item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击事件处理
     */
    public class MyClick implements View.OnClickListener {

        /**
         * Each case starts one screen. Both the VIP image and tv_superman open the same VIP page
         * with the same title, page address and enterType "1".
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_open_vip://开通vip
                    Intent intentvip = new Intent(AllMineActivity.this, IntriduceVipActivity.class);
                    intentvip.putExtra("title", "开通超级会员");
                    intentvip.putExtra("visitUrl", "http://www.shop.example/app/ticket/superVip.html");
                    intentvip.putExtra("enterType", "1");
                    startActivity(intentvip);
                    break;
                case R.id.rl_mineBg://个人信息
                    Intent intent = new Intent(AllMineActivity.this,
                            InformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_shoucang://收藏
                    Intent intent1 = new Intent(AllMineActivity.this,
                            MyCollectActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.tv_superman://超级会员
                    Intent intentvip1 = new Intent(AllMineActivity.this, IntriduceVipActivity.class);
                    intentvip1.putExtra("title", "开通超级会员");
                    intentvip1.putExtra("visitUrl", "http://www.shop.example/app/ticket/superVip.html");
                    intentvip1.putExtra("enterType", "1");
                    startActivity(intentvip1);
                    break;
                case R.id.tv_order://订单
                    Intent intent2 = new Intent(AllMineActivity.this, MyOrderActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.tv_message://消息
                    Intent intent3 = new Intent(AllMineActivity.this, MessageCenterActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.tv_wallet://我的钱包
                    Intent intent4 = new Intent(AllMineActivity.this,
                            NewMyWalletActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.tv_address://购货地址簿
                    Intent intent5 = new Intent(AllMineActivity.this, MyAddressBookActivity.class);
                    startActivity(intent5);
                    break;
                // The customer service entry opens InvitingListActivity.
                case R.id.tv_service://客服
                    Intent intent6 = new Intent(AllMineActivity.this,
                            InvitingListActivity.class);
                    startActivity(intent6);
                    break;
                case R.id.tv_shop://我的店铺
                    Intent intent7 = new Intent();
                    // The stored qiyeRZ1 value selects the action. A value of 2 only shows an
                    // "under review" message. A value of 3 shows "not approved, please re-apply"
                    // and opens certification. A value of 4 opens the shop. Any other value,
                    // including the default 0, shows "complete enterprise certification first" and
                    // opens certification.
                    if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE)
                            .getInt("qiyeRZ1", 0) == 2) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "企业认证审核中，请等待", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (getSharedPreferences("TUSOUSOU",
                            MODE_PRIVATE).getInt("qiyeRZ1", 0) == 3) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "企业认证未通过，请重新认证", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        intent7.setClass(AllMineActivity.this,
                                CompanyAuthenticationActivity.class);
                        startActivity(intent7);
                    } else if (getSharedPreferences("TUSOUSOU",
                            MODE_PRIVATE).getInt("qiyeRZ1", 0) == 4) {
                        intent7.setClass(AllMineActivity.this,
                                ShopMineActivity.class);
                        startActivity(intent7);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "需要先完成企业认证", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        intent7.setClass(AllMineActivity.this,
                                CompanyAuthenticationActivity.class);
                        startActivity(intent7);
                    }
                    break;
                case R.id.tv_friend://邀请朋友
                    Intent intent8 = new Intent(AllMineActivity.this, InvitingFriendsActivity.class);
                    // Passes the rule saved by the last successful profile load, or an empty
                    // string if none has succeeded yet.
                    intent8.putExtra("largessRule", largessRule);
                    startActivity(intent8);
                    break;
                case R.id.tv_set://设置
                    Intent intent9 = new Intent(AllMineActivity.this,
                            AllSetActivity.class);
                    startActivity(intent9);
                    break;
                case R.id.tv_voucher://我的兔券
                    Intent intent10 = new Intent(AllMineActivity.this, MyVoucherActivity.class);
                    startActivity(intent10);
                    break;
                // The on-sale entry is the whole LinearLayout, not the count TextView inside it.
                case R.id.ll_myonsale:
                    Intent intent11 = new Intent(AllMineActivity.this, MyonSaleActivity.class);
                    startActivity(intent11);
                    break;
            }
        }

    }
}
