/*
 * Shows the user's personal-center screen and keeps it up to date. Each time the screen starts,
 * getInformation posts the stored userId to the server's user-info endpoint. A successful reply
 * fills the header and saves two status values into the "TUSOUSOU" preferences. onResume picks the
 * message icon from three flags in the same preferences. The shared MyClick listener opens the
 * screen for each entry, and its shop entry relies on the status that getInformation saved. The
 * activity adds itself to PublicWay.activityList and the static mineActivity field on create, and
 * removes itself from both on destroy.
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

public class MineActivity extends MyBaseActivity {

    private RelativeLayout rl_mineBg;
    private RoundImageView iv_head;
    private TextView tv_name, tv_phonenum, tv_identity, tv_shoucang, tv_order, tv_message, tv_wallet, tv_address, tv_service, tv_shop,
            tv_friend, tv_set, tv_onsale;
    private LinearLayout ll_myonsale;
    /**
     * Created again on every getInformation call. Both callbacks dismiss whichever dialog instance
     * this field holds when the response arrives.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    //邀请好友赠送金额规则，传给下一页面
    private String largessRule = "";

    /**
     * Set in onCreate. onDestroy clears it only while it still points to this instance, so
     * destroying an older instance does not unset a newer one.
     */
    public static MineActivity mineActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // Paired with the remove call in onDestroy, so the shared list only holds activities that
        // have not been destroyed yet.
        PublicWay.activityList.add(this);
        mineActivity = this;
        initToolbar();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here instead of in onCreate refreshes the profile every time the screen becomes
        // visible again, such as after returning from any screen opened by MyClick.
        getInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If any one of the three flags is true, the my03 drawable is shown. If all three are
        // false or never stored (the default is false), my04 is shown. Checking on every resume
        // picks up flags that changed while another screen was in front.
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_dingdan", false)
                || getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_gonggao", false)
                || getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_xitong", false)) {
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(MineActivity.this, R.mipmap.my03), null, null);
        }else {
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(MineActivity.this, R.mipmap.my04), null, null);
        }
    }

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
        ll_myonsale = (LinearLayout) findViewById(R.id.ll_myonsale);
        tv_onsale = (TextView) findViewById(R.id.tv_onsale);

        // One listener instance serves all eleven clickable views and tells them apart by view id
        // inside onClick.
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
        ll_myonsale.setOnClickListener(myClick);
    }

    /**
     * Shows a loading dialog that cannot be dismissed by tapping outside it. It sends the app key
     * plus the GoUserIdBean serialized as JSON under "params", then parses the reply on success.
     * If no userId has been stored, an empty string is sent.
     */
    private void getInformation() {
        shapeLoadingDialog = new ShapeLoadingDialog(MineActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so this 8000 ms value applies to every KJHttp client in the
        // process, not only to this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cache time of 0 makes the profile come from the server each time instead of from an
        // earlier cached response.
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(MineActivity.this.getSharedPreferences("TUSOUSOU", MODE_PRIVATE)
                .getString("userId", ""));
        final Gson gson = new Gson();
        String sample1 = gson.toJson(goUserIdBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", sample1);
        kjh.post(Constant.getServiceUrl().concat("/user/findUserInfo2"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                // Dismissed before any parsing, so the dialog closes even when the parsing below
                // throws.
                shapeLoadingDialog.dismiss();
                try {
                    //把后面不是两位十六进制数的%转义成%25，避免解码出错
                    String str = string.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    // The whole body is URL-decoded as UTF-8 before JSON parsing. Any decode or
                    // Gson failure falls to the outer catch, which shows the network-check message
                    // instead of updating the header.
                    String strNew = URLDecoder.decode(str, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(strNew, BackRespondBean.class);
                    // Only the code "0000" counts as success. Any other code shows the server's
                    // msg text in a Snackbar and leaves the header and the saved statuses as they
                    // were.
                    if (backRespondBean.getCode().equals("0000")) {
                        JSONObject jsonObject = null;
                        try {
                            // The body is parsed a second time as a JSONObject only to pull out
                            // "data" as a raw string. That string is then mapped separately into
                            // BackInformationBean.
                            jsonObject = new JSONObject(strNew);
                            BackInformationBean bean = gson.fromJson(jsonObject.getString("data"), BackInformationBean.class);
                            Glide.with(MineActivity.this).load(bean.getPhoto()).asBitmap()
                                    .placeholder(R.mipmap.head).into(iv_head);
                            // An empty name is replaced by a fixed default label, so the header is
                            // never left blank.
                            tv_name.setText(bean.getName().equals("") ? "用户名" : bean.getName());
                            tv_phonenum.setText("" + bean.getMobile());
                            tv_onsale.setText(bean.getCouponSum());
                            // An isPass value of 4 shows the enterprise-edition label and any
                            // other value shows the personal label. The same value 4, once saved
                            // as qiyeRZ1, is what lets the shop entry open ShopMineActivity.
                            if (bean.getIsPass() == 4) {
                                tv_identity.setText("(企业版)");
                            } else {
                                tv_identity.setText("(个人版)");
                            }
                            // Saved so the shop branch in MyClick can read the verification status
                            // later without another request. commit writes the values
                            // synchronously before returning.
                            SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
                            editor.putInt("shimingRZ1", bean.getIsAuthentic());
                            editor.putInt("qiyeRZ1", bean.getIsPass());
                            editor.commit();

                            //传给下一页面
                            largessRule = bean.getLargessRule();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), backRespondBean.getMsg(),
                                Snackbar.LENGTH_SHORT);
                        View snackView = snackbar.getView();
                        snackView.setBackgroundColor(ContextCompat.getColor(MineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "请检查您的网络连接！",
                            Snackbar.LENGTH_SHORT);
                    View snackView = snackbar.getView();
                    snackView.setBackgroundColor(ContextCompat.getColor(MineActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Reached when the request itself fails rather than when parsing fails. The dialog
                // is dismissed here as well so it does not stay on screen.
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "网络连接失败，请稍后再试",
                        Snackbar.LENGTH_SHORT);
                View snackView = snackbar.getView();
                snackView.setBackgroundColor(ContextCompat.getColor(MineActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("个人中心");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected, where the home id
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        PublicWay.activityList.remove(this);
        if (mineActivity == this) {
            mineActivity = null;
        }
        super.onDestroy();
    }

    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A fresh Intent is created per click. Each case sets only its own target class, and
            // only the invite-friends case adds an extra.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_shoucang:
                    intent.setClass(MineActivity.this, MyCollectActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_order:
                    intent.setClass(MineActivity.this, MyOrderActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_message:
                    intent.setClass(MineActivity.this, MessageCenterActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_wallet:
                    intent.setClass(MineActivity.this, MyWalletActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_address:
                    intent.setClass(MineActivity.this, MyAddressBookActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_service:
                    intent.setClass(MineActivity.this, InvitingListActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_set:
                    intent.setClass(MineActivity.this, SetActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.rl_mineBg:
                    intent.setClass(MineActivity.this, InformationActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.ll_myonsale:
                    intent.setClass(MineActivity.this, MyonSaleActivity.class);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_friend:
                    intent.setClass(MineActivity.this, InvitingFriendsActivity.class);
                    // This is the rule saved by the last successful getInformation, or "" if no
                    // load has succeeded yet.
                    intent.putExtra("largessRule", largessRule);
                    MineActivity.this.startActivity(intent);
                    break;
                case R.id.tv_shop:
                    // Branches on the qiyeRZ1 value saved from isPass. With 2, it only shows the
                    // under-review message and opens nothing. With 3, it shows the not-passed
                    // message and opens CompanyAuthenticationActivity. With 4, it opens
                    // ShopMineActivity. Any other value, including the default 0 when nothing has
                    // been saved, prompts for certification and opens
                    // CompanyAuthenticationActivity.
                    if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ1", 0) == 2) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "企业认证审核中，请等待",
                                Snackbar.LENGTH_SHORT);
                        View snackView = snackbar.getView();
                        snackView.setBackgroundColor(ContextCompat.getColor(MineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ1", 0) == 3) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "企业认证未通过，请重新认证",
                                Snackbar.LENGTH_SHORT);
                        View snackView = snackbar.getView();
                        snackView.setBackgroundColor(ContextCompat.getColor(MineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // The Snackbar is shown on this screen just before the next activity
                        // starts, so the user may only glimpse it during the transition.
                        intent.setClass(MineActivity.this, CompanyAuthenticationActivity.class);
                        MineActivity.this.startActivity(intent);
                    } else if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("qiyeRZ1", 0) == 4) {
                        intent.setClass(MineActivity.this, ShopMineActivity.class);
                        MineActivity.this.startActivity(intent);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_mine), "需要先完成企业认证",
                                Snackbar.LENGTH_SHORT);
                        View snackView = snackbar.getView();
                        snackView.setBackgroundColor(ContextCompat.getColor(MineActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        intent.setClass(MineActivity.this, CompanyAuthenticationActivity.class);
                        MineActivity.this.startActivity(intent);
                    }
                    break;
            }
        }
    }

}
