/*
 * Runs the home screen: every onResume reads the isLogin flag from the TUSOUSOU preferences and
 * either fires three KJHttp posts (single-login check, user info, jackpot) or marks the header
 * logged out and fetches the activity list. The jackpot reply decides whether a prize popup
 * appears first. Closing that popup, or a no-prize reply, fetches the activity list, and its first
 * two entries feed two promotional popups that showInfo opens one after another. The static flags
 * huodong1 and huodong2 record how far that sequence has got and outlive a single instance. The
 * back key goes through a two-press exit timed by ExitHandler.
 */
package com.garrono.tusousou.activity;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackAllActivitysBean;
import com.garrono.tusousou.bean.BackInformationBean;
import com.garrono.tusousou.bean.BackJackPotDataBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.SSGLoginBean;
import com.garrono.tusousou.service.UpdateService;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Clicks from every view that inintview binds go through the single onClick switch, so the views
 * and popups are usable only after onCreate has run inintview.
 */
@Deprecated
public class AllMainActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate to the most recent instance. showInfo and the popup builders use it as the
     * context for Glide and LayoutInflater, so they work against whichever instance was created
     * last.
     */
    public static AllMainActivity allMainActivity;
    private LinearLayout ll_click_newmine;
    private RoundImageView iv_allmain_icon;
    private ImageView iv_activity_one;
    private ImageView iv_activity_two;
    private TextView unread_number;
    private TextView tv_goto_login;
    private TextView tv_go_sc;
    private TextView tv_go_wd;
    private TextView tv_go_lt;
    private TextView tv_go_xyx;

    private SharedPreferences.Editor editor;
    /**
     * Built once in onCreate and shared by all four requests: getAllActivitys, getjackpot,
     * getInformation and ssLogin.
     */
    private KJHttp kjHttp;
    private HttpConfig httpConfig;
    private ExitHandler exitHandler;
    /**
     * True for two seconds after the first back press. exit() reads it and ExitHandler clears it;
     * being static, it is shared by every instance.
     */
    private static boolean isExit = false;
    private static final String XYX_CODE = "xyx";
    private static final String LT_CODE = "lt";
    private LinearLayout ll_click_activity_one;
    /**
     * Root frame used as the anchor for all three popups. Looked up again by id, it is also the
     * parent for every Snackbar.
     */
    private FrameLayout id_allmain_activity;
    /**
     * Content layout of the first activity popup. It is tinted when the popup opens, then cleared
     * and shrunk by donghua when the popup is closed.
     */
    private LinearLayout ll_ooooooo;
    /**
     * Same role as ll_ooooooo, but for the second popup; closepoptwo shrinks it.
     */
    private LinearLayout llanimation;


    /**
     * Each popup is inflated on its first open and then reused. Every later open rebinds its
     * views, listeners and image.
     */
    private PopupWindow popupWindow_acOne;
    private PopupWindow popupWindow_acTwo;
    private View popview_acOne;
    private View popview_acTwo;
    private TextView tv_activity_nameone;
    private TextView tv_activity_nametwo;
    /**
     * Shows the first activity's small image once showInfo runs. It is also the point the first
     * popup shrinks toward in donghua, and a click on it opens the first activity page.
     */
    private ImageView iv_return_money;
    private LinearLayout ll_click_activity_two;

    /**
     * These flags are static, so the popup stage survives a new instance of this activity.
     * onDestroy resets huodong1 and huodong2. All three are reset when ssLogin receives code 1000.
     */
    public static boolean huodong1 = false;
    public static boolean huodong2 = false;
    public static boolean huodongjiekou = false;
    /**
     * Null until getAllActivitys succeeds with code 0000. Entry 0 feeds the first popup, the icon
     * and the first click target; entry 1 feeds the second.
     */
    private List<BackAllActivitysBean.BackActivityBean> activityList;
    /**
     * Shared by getjackpot and getInformation, which both show it at the same time. Each dismisses
     * it when its own reply arrives, so the first reply to arrive hides it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * Filled by a successful getjackpot reply and read right away by showWinInfo.
     */
    private BackJackPotDataBean backJackPotDataBean;

    /**
     * Prize popup built by openpopwindowin; ll_win below is its tinted content layout.
     */
    private PopupWindow popupWindow_win;
    private View popview_win;
    private LinearLayout ll_win;
    public static boolean hx = false;
    public static boolean zhongjiang = false;

    /**
     * The order matters here. The static instance and kjHttp must exist before onResume calls
     * initData, and inintview must bind tv_goto_login and iv_allmain_icon before initData writes
     * to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_main);
        PublicWay.activityList.add(this);
        exitHandler = new ExitHandler(this);
        this.allMainActivity = this;
        shapeLoadingDialog = new ShapeLoadingDialog(this);

        // 初始化网络请求框架
        HttpConfig.TIMEOUT = 8 * 1000;// 设置超时时间
        // TIMEOUT is a static field of HttpConfig, so the 8000 ms value set just above is shared
        // by every reader in the process, not only by this instance's kjHttp.
        httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;// 缓存失效时间
        kjHttp = new KJHttp(httpConfig);
        // Starts UpdateService each time this activity is created.
        Intent intent = new Intent();
        intent.setClass(AllMainActivity.this, UpdateService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        inintview();

    }

    /**
     * Handles an intent delivered to an existing instance. Only a from_shop value of 1 acts; a
     * missing extra reads as -1. It opens the first activity page with source 1, or shows a toast
     * when the list has not loaded or is empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        int ex = intent.getIntExtra("from_shop", -1);
        if (ex == 1) {
            Log.e("URL", "ex======>" + intent.getIntExtra("from_shop", -1));
            if (activityList != null && activityList.size() > 0) {
                Intent i = new Intent();
                i.setClass(this, IntriduceVipActivity.class);
                i.putExtra("title", activityList.get(0).getTitle());
                i.putExtra("visitUrl", activityList.get(0).getUrl());
                i.putExtra("enterType", "0");
                i.putExtra("source",1);
                startActivity(i);
            } else {
                Toast.makeText(this, "活动维护中,请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resumes JPush only for a logged-in user whose switch_push preference holds a value other
     * than 2. A missing key reads as 2, so push is not resumed until that preference is written.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
            if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("switch_push", 2) != 2) {
                JPushInterface.resumePush(this);
            }
        }
    }

    /**
     * initData runs on every resume, so returning from any page launched here repeats the
     * requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Branches on isLogin, where 1 means logged in and a missing key reads as 2. The logged-in
     * branch does not fetch activities itself; they arrive only through getjackpot and
     * showWinInfo. A jackpot reply with a failing code or null data therefore leaves activityList
     * unloaded.
     */
    private void initData() {
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
            ssLogin();
            getInformation();
            getjackpot();
            // setAlias takes the userId parsed as an int plus the raw string as the alias, so the
            // stored userId must be a decimal int; parseInt throws NumberFormatException on
            // anything else.
            JPushInterface.setAlias(this, Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")), getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));

        } else {
            // Logged-out path: resets the header text and avatar, then loads activities directly,
            // since no jackpot check runs.
            tv_goto_login.setText("未登录");
            iv_allmain_icon.setImageResource(R.mipmap.head);
            getAllActivitys();
        }
    }


    /**
     * Binds the views and routes every clickable one to onClick. It must run before any method
     * that touches these fields.
     */
    private void inintview() {

        editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
        ll_click_newmine = (LinearLayout) findViewById(R.id.ll_click_newmine);
        unread_number = (TextView) findViewById(R.id.unread_number);
        iv_allmain_icon = (RoundImageView) findViewById(R.id.iv_allmain_icon);
        iv_activity_one = (ImageView) findViewById(R.id.iv_activity_one);
        iv_activity_two = (ImageView) findViewById(R.id.iv_activity_two);
        tv_goto_login = (TextView) findViewById(R.id.tv_goto_login);
        tv_go_sc = (TextView) findViewById(R.id.tv_go_sc);
        tv_go_wd = (TextView) findViewById(R.id.tv_go_wd);
        tv_go_lt = (TextView) findViewById(R.id.tv_go_lt);
        tv_go_xyx = (TextView) findViewById(R.id.tv_go_xyx);
        tv_go_sc.setOnClickListener(this);
        tv_go_wd.setOnClickListener(this);
        tv_go_lt.setOnClickListener(this);
        tv_go_xyx.setOnClickListener(this);
        ll_click_newmine.setOnClickListener(this);
        ll_click_activity_one = (LinearLayout) findViewById(R.id.ll_click_activity_one);
        ll_click_activity_two = (LinearLayout) findViewById(R.id.ll_click_activity_two);
        ll_click_activity_one.setOnClickListener(this);
        ll_click_activity_two.setOnClickListener(this);
        id_allmain_activity = (FrameLayout) findViewById(R.id.id_allmain_activity);
        tv_activity_nameone = (TextView) findViewById(R.id.tv_activity_nameone);
        tv_activity_nametwo = (TextView) findViewById(R.id.tv_activity_nametwo);
        iv_return_money = (ImageView) findViewById(R.id.iv_return_money);
        iv_return_money.setOnClickListener(this);
    }

    /**
     * Precondition: activityList holds at least one entry. Its only caller, showInfo, checks that
     * before calling.
     */
    private void openpopwindowone() {
        if (popupWindow_acOne == null) {
            popview_acOne = LayoutInflater.from(allMainActivity).inflate(R.layout.view_popwindow, null);
            popupWindow_acOne = new PopupWindow(popview_acOne, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        // 设置popWindow的透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow_acOne.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity's own window to 40% opacity behind the popup; the dismiss listener
        // below sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // With outside touches and focus both off, the popup closes only through its image or
        // tv_close. Because it is not focusable, key events, including back, still reach
        // onKeyDown.
        popupWindow_acOne.setOutsideTouchable(false);
        popupWindow_acOne.setFocusable(false);
        popupWindow_acOne.showAtLocation(id_allmain_activity, Gravity.CENTER, 0, 0);
        popupWindow_acOne.update();
        // Set on every open, replacing the listener from the previous open, so only one alpha
        // restore runs per dismiss.
        popupWindow_acOne.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ll_ooooooo = (LinearLayout) popview_acOne.findViewById(R.id.ll_ooooooo);
        // Re-tinted on each open because the close button clears the tint to transparent before
        // animating.
        ll_ooooooo.setBackgroundColor(Color.parseColor("#50000000"));
        ImageView iv_pop = (ImageView) popview_acOne.findViewById(R.id.iv_pop);
        // 获取iv_pop的布局参数
        ViewGroup.LayoutParams layoutparams = iv_pop.getLayoutParams();
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layoutparams);
        // 据此构造一个新的MarginLayoutParams，用来设置左右边距
        int margin_2 = width / 7;
        margin.setMargins(margin_2, 0, margin_2, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        // The image box is five sevenths of the screen width with a 3:4 aspect. For a 1080 px
        // screen, margin_2 = 1080/7 = 154, width = 770 and height = 770/3*4 = 256*4 = 1024,
        // because the integer division runs before the multiplication.
        int layoutParams_width = margin_2 * 5;
        layoutParams.height = layoutParams_width / 3 * 4;
        layoutParams.width = layoutParams_width;
        iv_pop.setLayoutParams(layoutParams);
        // Loads entry 0's image into the popup as a bitmap.
        Glide.with(this).load(activityList.get(0).getImage()).asBitmap().into(iv_pop);
        // 设置pop图片点击事件
        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window alpha. After the page opens, showInfo finds
                // huodong1 already true and, while huodong2 is false, moves on to the second
                // popup.
                popupWindow_acOne.dismiss();

                //这里是跳转活动页面
                String url = activityList.get(0).getUrl();
                String title = activityList.get(0).getTitle();
                Intent i = new Intent();
                i.setClass(AllMainActivity.this, IntriduceVipActivity.class);
                i.putExtra("title", title);
                i.putExtra("visitUrl", url);
                i.putExtra("enterType", "0");
                startActivity(i);
                showInfo();
            }
        });
        final TextView tv_close = (TextView) popview_acOne.findViewById(R.id.tv_close);
        // Re-enabled on every open because a close click disables it.
        tv_close.setClickable(true);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops repeat taps from restarting the 500 ms shrink before
                // onAnimationEnd dismisses the popup.
                tv_close.setClickable(false);
                ll_ooooooo.setBackgroundColor(Color.parseColor("#00000000"));
                donghua();
            }
        });

    }

    /**
     * Shrinks ll_ooooooo to nothing over 500 ms. The pivot is the centre of iv_return_money taken
     * from getX/getY, which are relative to that icon's parent, while ScaleAnimation reads the
     * pivot as pixels in the animated view's own coordinates. For an icon at x = 900 with width
     * 120, pivot x is 960.
     */
    private void donghua() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, iv_return_money.getX() + iv_return_money.getWidth() / 2.0f, iv_return_money.getY() + iv_return_money.getHeight() / 2.0f);
        scaleAnimation.setAnimationListener(animationListener);
        scaleAnimation.setDuration(500);
        ll_ooooooo.startAnimation(scaleAnimation);
    }

    /**
     * Finishes closing the first popup. The dismiss restores the window alpha, then showInfo
     * advances to the second popup if huodong2 is still false.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            popupWindow_acOne.dismiss();
            showInfo();
        }
    };

    /**
     * Same layout and dimming as openpopwindowone, but for entry 1, so activityList must hold at
     * least two entries; showInfo checks that. Unlike the first popup, an image click here does
     * not call showInfo.
     */
    private void openpopwindowtwo() {
        if (popupWindow_acTwo == null) {
            popview_acTwo = LayoutInflater.from(allMainActivity).inflate(R.layout.view_popwindow_two, null);
            popupWindow_acTwo = new PopupWindow(popview_acTwo, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        // 设置popWindow的透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow_acTwo.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow_acTwo.setOutsideTouchable(false);
        popupWindow_acTwo.setFocusable(false);
        popupWindow_acTwo.showAtLocation(id_allmain_activity, Gravity.CENTER, 0, 0);
        popupWindow_acTwo.update();
        popupWindow_acTwo.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ImageView iv_pop = (ImageView) popview_acTwo.findViewById(R.id.iv_pop);
        // This popup's content layout is ll_ooooooo_two, kept in llanimation so closepoptwo can
        // animate it.
        llanimation = (LinearLayout) popview_acTwo.findViewById(R.id.ll_ooooooo_two);
        llanimation.setBackgroundColor(Color.parseColor("#50000000"));
        // 获取iv_pop的布局参数
        ViewGroup.LayoutParams layoutparams = iv_pop.getLayoutParams();
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layoutparams);
        // 据此构造一个新的MarginLayoutParams，用来设置左右边距
        int margin_2 = width / 7;
        margin.setMargins(margin_2, 0, margin_2, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        int layoutParams_width = margin_2 * 5;
        layoutParams.height = layoutParams_width / 3 * 4;
        layoutParams.width = layoutParams_width;
        iv_pop.setLayoutParams(layoutParams);
        Glide.with(this).load(activityList.get(1).getImage()).asBitmap().into(iv_pop);
        // 设置pop图片点击事件
        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_acTwo.dismiss();
                //这里是跳转活动页面
                String url = activityList.get(1).getUrl();
                String title = activityList.get(1).getTitle();
                Intent i = new Intent();
                i.setClass(AllMainActivity.this, IntriduceVipActivity.class);
                i.putExtra("title", title);
                i.putExtra("visitUrl", url);
                i.putExtra("enterType", "0");
                startActivity(i);
            }
        });
        final TextView tv_close = (TextView) popview_acTwo.findViewById(R.id.tv_close);
        tv_close.setClickable(true);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps during the shrink, as in the first popup.
                tv_close.setClickable(false);
                llanimation.setBackgroundColor(Color.parseColor("#00000000"));
                closepoptwo();
            }
        });

    }

    /**
     * Shrinks llanimation over 500 ms toward the centre of ll_click_activity_two, using the same
     * getX/getY pivot scheme as donghua. animationListener1 then finishes the close.
     */
    private void closepoptwo() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, ll_click_activity_two.getX() + ll_click_activity_two.getWidth() / 2.0f, ll_click_activity_two.getY() + ll_click_activity_two.getHeight() / 2.0f);
        scaleAnimation.setAnimationListener(animationListener1);
        scaleAnimation.setDuration(500);
        llanimation.startAnimation(scaleAnimation);
    }

    /**
     * Advances a two-step sequence kept in the static flags. The first call after they are cleared
     * shows the first entry's icon and popup, the next shows the second entry and its popup, and
     * later calls do nothing. Each flag is set before its size check, so a step is used up even
     * when no entry exists for it. With a one-entry list, the first call opens popup one; closing
     * it calls showInfo again, which sets huodong2 and shows nothing. Callers must ensure
     * activityList is not null.
     */
    private void showInfo() {
        //两个小图标
        if (huodong1 == false) {
            huodong1 = true;
            if (activityList.size() > 0) {
                // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so later loads
                // of the same small image can be served from the cache.
                Glide.with(allMainActivity).load(activityList.get(0).getSmallImg()).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_return_money);
                iv_return_money.setVisibility(View.VISIBLE);
                openpopwindowone();
            }
        } else {
            // The flags reset only in onDestroy and on code 1000. Once both steps are spent,
            // re-fetching the list on a later resume shows no popup again.
            if (huodong2 == false) {
                huodong2 = true;
                if (activityList.size() > 1) {
                    ll_click_activity_two.setVisibility(View.VISIBLE);
                    // The second entry's small image is loaded as a GIF, with the default head
                    // image as a placeholder.
                    Glide.with(allMainActivity).load(activityList.get(1).getSmallImg()).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.head).into(iv_activity_two);
                    tv_activity_nametwo.setText(activityList.get(1).getTitle());
                    openpopwindowtwo();
                }
            }
        }
    }

    Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // Runs showInfo before the dismiss. By then both flags are normally true, so showInfo does
        // nothing and the dismiss only restores the window alpha.
        @Override
        public void onAnimationEnd(Animation animation) {
            showInfo();
            popupWindow_acTwo.dismiss();
        }
    };

    /**
     * Posts with no parameters. On code 0000 it stores the list and starts the popup sequence; an
     * empty or missing list hides both activity entries instead.
     */
    private void getAllActivitys() {
        HttpParams httpParams = new HttpParams();
        final Gson gson = new Gson();
        String Url = Constant.getServiceUrl() + "/set/activePage";
        kjHttp.post(Url, httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // Set on any successful HTTP reply, before the code is checked or the body parsed.
                huodongjiekou = true;
                super.onSuccess(t);
                try {
                    Log.e("MMain", "查询活动接口----返回值：" + t);
                    // 转义不成对的%后再解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    // URLDecoder throws IllegalArgumentException on a '%' not followed by two hex
                    // digits, so the regex above first turns each such '%' into '%25'. For
                    // example, "50% off" becomes "50%25 off" and decodes back to "50% off".
                    // URLDecoder also turns every '+' into a space. The other three requests
                    // repeat these two steps.
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // Code 0000 means success. A null code throws here and lands in the outer
                    // catch, which shows the network message.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            // data is pulled out as text and parsed again with Gson. A missing
                            // data key raises JSONException, which is only logged and leaves the
                            // screen unchanged.
                            JSONObject jsonObject = new JSONObject(t);
                            String string = jsonObject.getString("data");
                            BackAllActivitysBean backAllActivitysBean = gson.fromJson(string, BackAllActivitysBean.class);
                            activityList = backAllActivitysBean.getList();
                            if (activityList != null && activityList.size() > 0) {
                                showInfo();
                            } else {
                                ll_click_activity_one.setVisibility(View.GONE);
                                ll_click_activity_two.setVisibility(View.GONE);
                                // INVISIBLE, unlike GONE on the two entries above, keeps the
                                // icon's space in the layout.
                                iv_return_money.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other code shows the server's msg text.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any other failure, including a Gson parse error, shows the generic network
                    // message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "请检查您的网络连接!", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            // A transport failure only shows a snackbar; activityList keeps its previous value.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * "1".equals sends a null prize down the no-prize path. A prize shows the prize popup and
     * postpones the activity list until that popup is closed; otherwise the list is fetched now.
     * On this path the activity popups therefore follow the prize popup rather than opening under
     * it.
     */
    private void showWinInfo() {
        if ("1".equals(backJackPotDataBean.getPrize())) {
            //中奖
            openpopwindowin(backJackPotDataBean.getImage());
        } else {
            getAllActivitys();
        }
    }

    /**
     * Shows the loading dialog, posts the stored userId as the JSON of a GoUserIdBean under
     * params, and on code 0000 passes the parsed data to showWinInfo. Null data, a failing code or
     * a transport failure skips showWinInfo, so no activity list is fetched on that resume.
     */
    private void getjackpot() {
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        final HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String Goson = gson.toJson(goUserIdBean);
        httpParams.put("params", Goson);
        String URL = Constant.getServiceUrl() + "/user/jackpot";
        kjHttp.post(URL, httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // 转义不成对的%后再解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            String string = jsonObject.getString("data");
                            backJackPotDataBean = gson.fromJson(string, BackJackPotDataBean.class);
                            if (backJackPotDataBean != null) {
                                showWinInfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed whether or not the data parsed.
                        shapeLoadingDialog.dismiss();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        shapeLoadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "请检查您的网络连接!", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    shapeLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                snackbar.show();
                shapeLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Builds the prize popup with the same dimming, touch settings and 5/7-width 3:4 image box as
     * the activity popups, loading the image from url. Both of its exits, the image and tv_close,
     * dismiss it and then call getAllActivitys, so the activity sequence starts only after the
     * prize popup is gone.
     */
    private void openpopwindowin(String url) {
        if (popupWindow_win == null) {
            popview_win = LayoutInflater.from(allMainActivity).inflate(R.layout.view_popwindow_win, null);
            popupWindow_win = new PopupWindow(popview_win, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        // 设置popWindow的透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow_win.setBackgroundDrawable(dw);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow_win.setOutsideTouchable(false);
        popupWindow_win.setFocusable(false);
        popupWindow_win.showAtLocation(id_allmain_activity, Gravity.CENTER, 0, 0);
        popupWindow_win.update();
        popupWindow_win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ll_win = (LinearLayout) popview_win.findViewById(R.id.ll_win);
        ll_win.setBackgroundColor(Color.parseColor("#50000000"));
        ImageView iv_pop = (ImageView) popview_win.findViewById(R.id.iv_pop);
        // 获取iv_pop的布局参数
        ViewGroup.LayoutParams layoutparams = iv_pop.getLayoutParams();
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layoutparams);
        // 据此构造一个新的MarginLayoutParams，用来设置左右边距
        int margin_2 = width / 7;
        margin.setMargins(margin_2, 0, margin_2, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        int layoutParams_width = margin_2 * 5;
        layoutParams.height = layoutParams_width / 3 * 4;
        layoutParams.width = layoutParams_width;
        iv_pop.setLayoutParams(layoutParams);
        Glide.with(this).load(url).into(iv_pop);
        // 设置pop图片点击事件
        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before starting RecordWinningActivity restores the window alpha
                // first.
                popupWindow_win.dismiss();
                Intent intent = new Intent();
                intent.setClass(AllMainActivity.this, RecordWinningActivity.class);
                startActivity(intent);
                getAllActivitys();
            }
        });
        final TextView tv_close = (TextView) popview_win.findViewById(R.id.tv_close);
        tv_close.setClickable(true);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No shrink animation here: after clearing the tint and blocking repeat taps, the
                // close dismisses at once.
                tv_close.setClickable(false);
                ll_win.setBackgroundColor(Color.parseColor("#00000000"));
                popupWindow_win.dismiss();
                getAllActivitys();
            }
        });

    }

    /**
     * Routes clicks from the views bound in inintview. Login state is re-read from preferences on
     * each click, not cached.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_click_newmine:
                // Logged-in users open AllMineActivity; everyone else goes to LoginActivity.
                if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                    startActivity(new Intent(this, AllMineActivity.class));
                } else {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            // The icon and ll_click_activity_one both open entry 0's page, or show a toast when
            // the list is missing or empty.
            case R.id.iv_return_money:
                if(activityList!=null&&activityList.size()>0){
                    Intent i = new Intent();
                    i.setClass(this, IntriduceVipActivity.class);
                    i.putExtra("title", activityList.get(0).getTitle());
                    i.putExtra("visitUrl", activityList.get(0).getUrl());
                    i.putExtra("enterType", "0");
                    startActivity(i);
                }else {
                    Toast.makeText(this, "活动维护中,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_go_sc:
                startActivity(new Intent(this, ShoppingActivity.class));
                break;
            case R.id.tv_go_wd:
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.tv_go_lt:
                // Only logged-out users are acted on, by opening LoginActivity; a logged-in click
                // does nothing here.
                if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) != 1) {
                    intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_go_xyx:
                intent = new Intent();
                // Opens SignActivity for a logged-in user and LoginActivity otherwise.
                if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                    intent.setClass(this, SignActivity.class);
                } else {
                    intent.setClass(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.ll_click_activity_one:
                if(activityList!=null&&activityList.size()>0){
                    Intent i = new Intent();
                    i.setClass(this, IntriduceVipActivity.class);
                    i.putExtra("title", activityList.get(0).getTitle());
                    i.putExtra("visitUrl", activityList.get(0).getUrl());
                    i.putExtra("enterType", "0");
                    startActivity(i);
                }else {
                    Toast.makeText(this, "活动维护中,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_click_activity_two:
                // The second entry needs size > 1, so a one-entry list gives the toast.
                if(activityList!=null&&activityList.size()>1){
                    Intent i = new Intent();
                    i.setClass(this, IntriduceVipActivity.class);
                    i.putExtra("title", activityList.get(1).getTitle());
                    i.putExtra("visitUrl", activityList.get(1).getUrl());
                    i.putExtra("enterType", "0");
                    startActivity(i);
                }else {
                    Toast.makeText(this, "活动维护中,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the stored userId like getjackpot, adding appkey. On code 0000 it loads the returned
     * photo into the round avatar, with the head image while loading, and marks the header as
     * logged in. It shows and dismisses the same loading dialog as getjackpot.
     */
    private void getInformation() {
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        final HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String Goson = gson.toJson(goUserIdBean);
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("params", Goson);
        String URL = Constant.getServiceUrl() + "/user/findUserInfo2";
        kjHttp.post(URL, httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // 转义不成对的%后再解码
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            String string = jsonObject.getString("data");
                            BackInformationBean backInformationBean = gson.fromJson(string, BackInformationBean.class);
                            Glide.with(AllMainActivity.this).load(backInformationBean.getPhoto()).asBitmap().placeholder(R.mipmap.head).into(iv_allmain_icon);
                            tv_goto_login.setText("已登录");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        shapeLoadingDialog.dismiss();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        shapeLoadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "请检查您的网络连接!", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    shapeLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                snackbar.show();
                shapeLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Confirm-logout dialog. The positive button removes the JPush alias for the parsed userId,
     * then clears the TUSOUSOU and CITY_NAME_SELECT preferences. Clearing TUSOUSOU removes
     * isLogin, so the next initData takes the logged-out path. The negative button only closes the
     * dialog.
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The alias is removed before the preferences are cleared, because it needs the
                // stored userId.
                JPushInterface.deleteAlias(AllMainActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                //清除缓存内容
                getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
                tv_goto_login.setText("未登录");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 双击返回退出app
     */
    public void exit() {
        // The first press sets isExit, shows a prompt and posts a reset 2000 ms later; a second
        // press while isExit is still true finishes the activity. Presses at 0 s and 1.5 s exit;
        // presses at 0 s and 2.5 s just show the prompt twice.
        if (!isExit) {
            isExit = true;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "再按一次退出应用程序", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
            snackbar.show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);

        } else {
            finish();
        }
    }

    /**
     * Created in onCreate without a looper argument, so it handles messages on the main thread.
     * Any message it receives clears isExit, whatever its content.
     */
    static class ExitHandler extends Handler {
        Activity context;

        public ExitHandler(Activity context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message x) {
            super.handleMessage(x);
            isExit = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so the default back handling does not run
        // and exit() alone decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(); // 调用双击退出函数
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts userId and accessToken twice: inside the params JSON and as plain fields. Code 0000
     * only logs. Any code other than 0000 and 1000 shows the same logout dialog as 1000 but leaves
     * the popups and flags alone.
     */
    private void ssLogin() {
        HttpParams httpParams = new HttpParams();
        SSGLoginBean goUserIdBean = new SSGLoginBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goUserIdBean.setAccessToken(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        final Gson fangson = new Gson();
        String Goson = fangson.toJson(goUserIdBean);
        httpParams.put("params", Goson);
        httpParams.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        httpParams.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        String URL = Constant.getServiceUrl() + "/user/singleLogin";
        kjHttp.post(URL, httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = fangson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        Log.d("单点登录","登录成功");
                    }
                    else if (backRespondBean.getCode().equals("1000")) {
                        // Code 1000 closes an activity popup and resets the three flags so both
                        // popups can show again after the next login. Each popup that has been
                        // created is dismissed.
                        if (popupWindow_acOne != null) {
                            popupWindow_acOne.dismiss();
                        }
                        if (popupWindow_acTwo != null) {
                            popupWindow_acTwo.dismiss();
                        }
                        huodongjiekou = false;
                        huodong1 = false;
                        huodong2 = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllMainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same logout steps as exitDialog, followed by opening
                                // LoginActivity; this activity is not finished.
                                JPushInterface.deleteAlias(AllMainActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                                //清除缓存内容
                                getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                                getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
                                //跳转至登录
                                Intent intent = new Intent(AllMainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                        // Not cancelable, so the dialog closes only through its button, which
                        // always logs the user out.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllMainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                JPushInterface.deleteAlias(AllMainActivity.this, Integer.parseInt(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
                                //清除缓存内容
                                getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                                getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
                                //跳转至登录
                                Intent intent = new Intent(AllMainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.id_allmain_activity), "请检查您的网络连接!", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AllMainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            // Transport failures are ignored: no message is shown and the stored login stays as it
            // is.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Dismisses any popup still showing before the window goes away. The flag reset that follows
     * lets a later instance run the popup sequence again.
     */
    @Override
    protected void onDestroy() {
        if (popupWindow_acOne != null && popupWindow_acOne.isShowing()) {
            popupWindow_acOne.dismiss();
        }
        if (popupWindow_acTwo != null && popupWindow_acTwo.isShowing()) {
            popupWindow_acTwo.dismiss();
        }
        if (popupWindow_win != null && popupWindow_win.isShowing()) {
            popupWindow_win.dismiss();
        }
        super.onDestroy();
        huodong1 = false;
        huodong2 = false;
    }
}
