/*
 * The home screen hosts three swipeable fragment pages with a top indicator row, a banner carousel
 * loaded from the server, and a coupon popup. onCreate runs initView, which builds the pages and
 * the indicator and requests the carousel data. onStart starts a Baidu location lookup, asking for
 * permission first on API 23 and later. The first location result fills the send and pickup
 * fragments' addresses and the city label, stops the location service, then calls home(). home()
 * reads back the city label, stores account flags in the TUSOUSOU preferences, and updates the
 * fragments' order buttons. The public static location fields and the fragment1 to fragment3
 * references are the state these steps share.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackGetOnsaleDataBean;
import com.garrono.tusousou.bean.BackGetOnsaleListBean;
import com.garrono.tusousou.bean.BackHomeBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GetHomeViewPagerBean;
import com.garrono.tusousou.bean.GoHomeBackBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.ViewPagerDataBean;
import com.garrono.tusousou.fragment.IndexPickupFragment;
import com.garrono.tusousou.fragment.IndexSendFragment;
import com.garrono.tusousou.fragment.IndexMallFragment;
import com.garrono.tusousou.service.LocationService;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.MyApplication;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ViewFactory;
import com.garrono.tusousou.view.CycleViewPager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MainActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set in onCreate and used as the Context when the carousel callback builds image views and
     * when a banner click starts the detail screen.
     */
    public static MainActivity mainActivity;
    /**
     * 获取位置权限
     **/
    private static String[] PERMISSIONS_LOCATION = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };
    /**
     * 获取手机当前位置
     **/
    public static Double longitude = null;
    /**
     * Assigned together with longitude in the location callback; it stays null until a result
     * arrives that is non-null and not type 167.
     */
    public static Double latitude = null;
    /**
     * Holds the city from the last location result, or the placeholder text when that result has
     * no city; passed to CityListActivity as the "cityName" extra.
     */
    public static String cityName_location = "";
    /**
     * Read from the CITY_NAME_SELECT preferences in onRestart; when non-empty it wins over
     * cityName_location on the label, and home() then sends it as the city.
     */
    public static String cityName_select = "";
    /**
     * Raw address string from the location result; used as a fallback address in the send and
     * pickup fragments when the user has not picked one.
     */
    public static String address_location = "";
    /**
     * Fetched from the application object on every onStart, not created here.
     */
    private LocationService locationService;
    private RelativeLayout activity_main;
    private ViewPager viewPager;
    private TextView tv_location, tv_sousouCoin;
    private ImageView iv_mine, iv_sign;
    private ArrayList<Fragment> fragmentList;
    /**
     * One indicator view per page, indexed like fragmentList; the disabled entry marks the
     * selected page.
     */
    private ImageView[] img;
    /**
     * Index of the indicator that is currently disabled; setCurrentDot keeps it in step with the
     * pager.
     */
    private int currentIndex;
    private DaohangAdapter adapter;

    /**
     * These three references are re-pointed by DaohangAdapter.instantiateItem, so the location
     * callback and home() write into the fragment instances the pager actually shows.
     */
    private IndexSendFragment fragment1;
    private IndexPickupFragment fragment2;
    private IndexMallFragment fragment3;

    private CycleViewPager cycleViewPager;//轮播图片控件
    /**
     * Unpadded carousel data, replaced as a whole by the carousel response; onImageClick indexes
     * into it.
     */
    private List<ViewPagerDataBean> viewPagerList = new ArrayList<ViewPagerDataBean>();//轮播图片的数据
    /**
     * Carousel image views with one extra copy at each end (see the carousel callback), so it
     * holds two more entries than viewPagerList.
     */
    private List<ImageView> views = new ArrayList<ImageView>();//轮播图
    /**
     * View ids of the three indicator images, in page order 0, 1, 2.
     */
    private List<Integer> img_list=new ArrayList<>();

    /**
     * Created once on the first coupon popup and reused on later calls; popview holds its inflated
     * layout.
     */
    private PopupWindow popuWindow;
    private View popview;
    private LinearLayout ll_ooooooo;

    /**
     * Coin amount from the home response; a non-empty value triggers sousouDialog.
     */
    private String sousou = "";
    /**
     * Replaced by each coupon response and handed to the popup adapter.
     */
    private List<BackGetOnsaleDataBean> myOnsaleList=new ArrayList<>();


    /**
     * Registers the activity in PublicWay.activityList before building the views, so it can be
     * reached there by other code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        PublicWay.activityList.add(this);

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered on every start. onStop removes it, and the listener also
        // removes itself after its first result, so each start yields at most one handled fix.
        locationService = ((MyApplication) getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        //设置定位参数
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());

        // Only the coarse permission is checked, but both are requested under code 2, which
        // onRequestPermissionsResult matches. Below API 23, permissions are granted at install
        // time, so the service starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，请求权限
                ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
            } else {
                // 有权限了，去放肆吧。
                locationService.start();
            }
        } else {
            locationService.start();// 定位SDK
        }
        // The default 2 for a missing key means that a fresh install or a logged-out state never
        // resumes push; resumePush runs only when isLogin is exactly 1 and switch_push is stored
        // as something other than 2.
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE);
        int isLogin = sp.getInt("isLogin", 2);
        int switchPush = sp.getInt("switch_push", 2);
        if (isLogin == 1 && switchPush != 2) {
            JPushInterface.resumePush(MainActivity.this);
        }

    }

    /**
     * 当前Activity跳转到其它页面，此方法会调用，没关闭当前Activity时，跳转回来会重新执行这个方法
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another screen, such as CityListActivity, so a newly
        // chosen city shows without recreating the activity; an empty value falls back to the
        // located city.
        cityName_select = getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("cityName", "");
        if (!cityName_select.equals("")) {
            tv_location.setText(cityName_select);
        } else {
            tv_location.setText(cityName_location);
        }
    }

    /**
     * Wires the header views, builds the pager and its indicator, then fires the asynchronous
     * carousel request; the indicator setup needs fragmentList to be filled first, because
     * linearInit sizes its array from it.
     */
    private void initView() {
        // Looked up through the platform fragment manager, while the pages below use the support
        // manager, so the carousel is a platform fragment declared in the layout.
        cycleViewPager = (CycleViewPager)
                getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

        activity_main = (RelativeLayout) findViewById(R.id.activity_main);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_sousouCoin = (TextView) findViewById(R.id.tv_sousouCoin);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_sign = (ImageView) findViewById(R.id.iv_sign);

        // One listener instance serves all four header views and dispatches on the view id.
        MyClick myClick = new MyClick();
        tv_location.setOnClickListener(myClick);
        tv_sousouCoin.setOnClickListener(myClick);
        iv_mine.setOnClickListener(myClick);
        iv_sign.setOnClickListener(myClick);

        //viewpager初始化
        fragmentList = new ArrayList<Fragment>();

        fragment1 = new IndexSendFragment();
        fragment2 = new IndexPickupFragment();
        fragment3 = new IndexMallFragment();

        // The add order fixes page indices 0, 1 and 2, which instantiateItem's casts, img_list and
        // the click_ handlers all rely on.
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new DaohangAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        //顶部导航栏初始化
        imgListData();

        // Returns at once; the carousel is filled later in the HTTP callback, and stays empty if
        // the request fails or returns no pictures.
        gethomeviewpager();


    }

    /**
     * 获取轮播图图片
     */
    private void gethomeviewpager() {
        // Carousel request. TIMEOUT is a static field, so the 8000 value applies to every KJHttp
        // request in the process; cacheTime is set only on this request's own config.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams htp = new HttpParams();
        GoUserIdBean gouserIdbean = new GoUserIdBean();
        // An empty userId is sent when no user is stored, so the request also runs for logged-out
        // users.
        gouserIdbean.setUserId(getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE).getString("userId", ""));
        Gson gson = new Gson();
        // The request body is this bean serialized as a JSON string under the form key "params",
        // next to the appkey field.
        String jsonStr = gson.toJson(gouserIdbean);

        htp.put("appkey", Constant.getAppKey());
        htp.put("params", jsonStr);

        String url = Constant.getServiceUrl().concat("/store/homeweb");
        kjh.post(url, htp, new HttpCallBack() {

            // The callback handles the response in four steps: escape stray percent signs,
            // URL-decode, parse the envelope for code and msg, then re-parse the raw "data" member
            // into the specific bean.
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // For example, a body containing "100%" becomes "100%25" and decodes back to
                // "100%" rather than making URLDecoder throw; valid pairs such as "%2C" are left
                // alone, and URLDecoder also turns any "+" into a space.
                try {
                    //转义不成对的%，避免解码出错
                    String ret = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    //URLDecoder这里有Exception
                    ret = URLDecoder.decode(ret, "utf-8");
                    //拿到整个http返回的字符串并解析
                    Gson gson = new Gson();
                    // The whole decoded body is parsed twice: here into BackRespondBean for code
                    // and msg, and below as a JSONObject to pull out "data".
                    BackRespondBean responBean = gson.fromJson(ret, BackRespondBean.class);
                    String resCode = responBean.getCode();
                    // Only the code "0000" leads to parsing the data; any other code shows the
                    // server's msg text in a Snackbar.
                    if (resCode.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            //拿到data返回的数据，进行解析
                            String mydata = jsonObject.getString("data");
                            GetHomeViewPagerBean getHomeViewPagerBean = gson.fromJson(mydata, GetHomeViewPagerBean.class);
                            // A null or empty carousel list leaves the existing carousel as it
                            // was.
                            viewPagerList = getHomeViewPagerBean.getCarousels();

                            if (viewPagerList != null && viewPagerList.size() > 0) {
                                // For pictures A, B and C, the views become C, A, B, C, A (five
                                // views), so the cycling pager has a neighbour to wrap to at both
                                // ends. This leading copy is why onImageClick subtracts one.
                                views.clear();
                                views.add(ViewFactory.getImageView(mainActivity, viewPagerList
                                        .get(viewPagerList.size() - 1).getPicture()));
                                for (int i = 0; i < viewPagerList.size(); i++) {
                                    views.add(ViewFactory.getImageView(mainActivity, viewPagerList
                                            .get(i).getPicture()));
                                }
                                views.add(ViewFactory.getImageView(mainActivity, viewPagerList
                                        .get(0).getPicture()));
                                // 在加载数据前设置是否循环
                                cycleViewPager.setCycle(true);

                                // Receives both the padded views and the unpadded data list, and
                                // routes clicks to mAdCycleViewListener.
                                cycleViewPager.setData(views, viewPagerList, mAdCycleViewListener);
                                // Turns on automatic advancing; setTime below sets a 4000 ms
                                // interval.
                                cycleViewPager.setWheel(true);

                                // 设置轮播时间
                                cycleViewPager.setTime(4000);
                                //设置圆点指示图标组居中显示
                                cycleViewPager.setIndicatorCenter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Server-side rejection: the message text comes straight from the
                        // response's msg field.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                                responBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any exception thrown while decoding or parsing, including Gson syntax
                    // errors, which are unchecked, ends here with a generic network message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                            "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            // Transport-level failure: the error text is only printed, and the user sees a fixed
            // message.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("获取轮播图----返回值：" + strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                        "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }

        });

    }

    /**
     * 轮播图监听
     */
    CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        // Clicks are acted on only while cycling is on; then the position includes the leading
        // padding view, so position 1 maps to viewPagerList index 0.
        @Override
        public void onImageClick(ViewPagerDataBean info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                Intent intent = new Intent();
                intent.setClass(mainActivity, BannerHuodongActivity.class);
                // The title and link extras are added only when the item has a picture;
                // BannerHuodongActivity is started either way.
                if (viewPagerList.get(position).getPicture() != null) {
                    intent.putExtra("OutLink", viewPagerList.get(position).getContent());
                    intent.putExtra("Title", viewPagerList.get(position).getTitle());
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Runs on every return to this screen, so a logged-in user with coupons sees the popup again
     * each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE);
        int isLogin = sp.getInt("isLogin", 2);
        if (isLogin == 1) {//已经登录
            getOnsaleData();
        }

    }

    /**
     * 获取用户的优惠券数据
     */
    private void getOnsaleData() {
        // Coupon request, built the same way as the carousel request: a userId JSON string under
        // "params", plus appkey.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams htp = new HttpParams();
        GoUserIdBean gouserIdbean = new GoUserIdBean();
        gouserIdbean.setUserId(getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE).getString("userId", ""));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(gouserIdbean);

        htp.put("appkey", Constant.getAppKey());
        htp.put("params", jsonStr);

        String url = Constant.getServiceUrl().concat("/backticket/getTicket");
        kjh.post(url, htp, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // The raw, undecoded body is logged before any processing.
                    System.out.println("首页获取优惠券----返回值：" + t);
                    //转义不成对的%，避免解码出错
                    String ret = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    //URLDecoder这里有Exception
                    ret = URLDecoder.decode(ret, "utf-8");
                    //拿到整个http返回的字符串并解析
                    Gson gson = new Gson();
                    BackRespondBean responBean = gson.fromJson(ret, BackRespondBean.class);
                    String resCode = responBean.getCode();
                    if (resCode.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            //拿到data返回的数据，进行解析
                            String mydata = jsonObject.getString("data");
                            // The same envelope-then-data parsing as the carousel callback, with
                            // the data read as a coupon list.
                            BackGetOnsaleListBean backGetOnsaleListBean = gson.fromJson(mydata, BackGetOnsaleListBean.class);
                            myOnsaleList = backGetOnsaleListBean.getList();
                            // The popup opens only for a non-null, non-empty list; an empty result
                            // shows nothing.
                            if (myOnsaleList != null && myOnsaleList.size() > 0) {
                                openGetTicketDialog(myOnsaleList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                                responBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                            "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("首页接口----返回值：" + strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                        "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }

        });

    }

    /**
     * ListView adapter for the coupon popup. It keeps the list reference it is given, which
     * shadows the activity field of the same name, and fills one row per coupon.
     */
    private class TicketListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<BackGetOnsaleDataBean> myOnsaleList;


        public TicketListAdapter(Context localContext, List<BackGetOnsaleDataBean> myOnsaleList) {
            context = localContext;
            inflater = LayoutInflater.from(context);
            this.myOnsaleList = myOnsaleList;
        }

        @Override
        public int getCount() {
            // The row count equals the size of the list it was given.
            return myOnsaleList.size();
        }

        @Override
        public Object getItem(int position) {
            return myOnsaleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its six TextViews cached in a ViewHolder tag; recycled
            // rows reuse the cached holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_getticket_item, parent, false);
                holder = new ViewHolder();
                holder.tv_onsale_num = (TextView) convertView.findViewById(R.id.tv_onsale_num);
                holder.tv_onsale_type = (TextView) convertView.findViewById(R.id.tv_onsale_type);
                holder.tv_onsale_name = (TextView) convertView.findViewById(R.id.tv_onsale_name);
                holder.tv_use_area = (TextView) convertView.findViewById(R.id.tv_use_area);
                holder.tv_can_use_time = (TextView) convertView.findViewById(R.id.tv_can_use_time);
                holder.tv_regular = (TextView) convertView.findViewById(R.id.tv_regular);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //优惠券类型name 1 折2 元
            if ("1".equals(myOnsaleList.get(position).getType())) {
                holder.tv_onsale_type.setText("折");
            } else if ("2".equals(myOnsaleList.get(position).getType())) {
                holder.tv_onsale_type.setText("元");
            }
            holder.tv_onsale_num.setText(myOnsaleList.get(position).getCsum());
            holder.tv_onsale_name.setText(myOnsaleList.get(position).getCname());
            holder.tv_use_area.setText(myOnsaleList.get(position).getValidArea());
            // The rule text is always prefixed with the usage-rule label, so a null description
            // shows as the label followed by "null".
            holder.tv_regular.setText("使用规则:" + myOnsaleList.get(position).getCouDesc());

            //优惠券时间 1 永久有效 2 开始-结束
            if ("1".equals(myOnsaleList.get(position).getLongTime())) {
                holder.tv_can_use_time.setText("有效期:永久有效");
            } else if ("2".equals(myOnsaleList.get(position).getLongTime())) {
                holder.tv_can_use_time.setText("有效期:" + myOnsaleList.get(position).getBeginTime() + "日至" +
                        myOnsaleList.get(position).getEndTime());
            }


            return convertView;
        }

    }

    /**
     * Row view cache for TicketListAdapter, stored as each row's tag.
     */
    public class ViewHolder {
        /**
         * 优惠券数额*
         */
        TextView tv_onsale_num;
        /**
         * 优惠券类型*
         */
        TextView tv_onsale_type;
        /**
         * 优惠券名*
         */
        TextView tv_onsale_name;
        /**
         * 使用范围*
         */
        TextView tv_use_area;
        /**
         * 什么时候可以使用*
         */
        TextView tv_can_use_time;
        /**
         * 使用规则*
         */
        TextView tv_regular;

    }

    /**
     * Shows the coupon list as a full-screen popup over a dimmed window. Every call rebinds the
     * click listeners and sets a fresh adapter on the reused view, so calling it again with a new
     * list replaces the rows.
     */
    private void openGetTicketDialog(List<BackGetOnsaleDataBean> myOnsaleList) {
        if (popuWindow == null) {
            //获取自定义布局文件view_popwindow_ticket.xml的视图
            popview = LayoutInflater.from(this).inflate(R.layout.view_popwindow_ticket, null);
            //创建PopupWindow实例

            popuWindow = new PopupWindow(popview, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        }
        // A fully transparent background drawable is set on the popup; the visible tint comes from
        // ll_ooooooo below.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popuWindow.setBackgroundDrawable(dw);
        //设置外部颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.4 dims the whole activity window behind the popup; the dismiss listener resets
        // it to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // Neither outside-touchable nor focusable. In this class, dismiss() is called from the
        // close text, a background click, an item click and onDestroy.
        popuWindow.setOutsideTouchable(false);
        popuWindow.setFocusable(false);
        // Anchored to the root layout only for its window token; Gravity.CENTER with zero offsets
        // centres the popup.
        popuWindow.showAtLocation(activity_main, Gravity.CENTER, 0, 0);
        popuWindow.update();
        // Registered on each call; it restores full window alpha however the popup is dismissed.
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //获取屏幕宽度
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        ll_ooooooo = (LinearLayout) popview.findViewById(R.id.ll_ooooooo);
        // The ARGB value 0x50 alpha gives about 31 percent black over the popup; each dismiss path
        // first clears it to fully transparent.
        ll_ooooooo.setBackgroundColor(Color.parseColor("#50000000"));
        RelativeLayout rl_list_ticket = (RelativeLayout) popview.findViewById(R.id.rl_list_ticket);
        // The background image matches lists of exactly one, two or three coupons; other sizes
        // keep whatever background the view already had.
        if (myOnsaleList != null && myOnsaleList.size() == 1) {
            rl_list_ticket.setBackgroundResource(R.mipmap.icon_onsale_bgone);
        } else if (myOnsaleList != null && myOnsaleList.size() == 2) {
            rl_list_ticket.setBackgroundResource(R.mipmap.icon_onsale_bgtwo);
        } else if (myOnsaleList != null && myOnsaleList.size() == 3) {
            rl_list_ticket.setBackgroundResource(R.mipmap.icon_onsale_bgthree);
        }
        // Tapping the list area or any row leads to MyonSaleActivity and closes the popup.
        rl_list_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_ooooooo.setBackgroundColor(Color.parseColor("#00000000"));
                Intent intent = new Intent(MainActivity.this, MyonSaleActivity.class);
                startActivity(intent);
                popuWindow.dismiss();
            }
        });
        TextView tv_close = (TextView) popview.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_ooooooo.setBackgroundColor(Color.parseColor("#00000000"));
                popuWindow.dismiss();
            }
        });
        ListView list_ticket = (ListView) popview.findViewById(R.id.list_ticket);
        list_ticket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ll_ooooooo.setBackgroundColor(Color.parseColor("#00000000"));
                Intent intent = new Intent(MainActivity.this, MyonSaleActivity.class);
                startActivity(intent);
                popuWindow.dismiss();
            }
        });
        // A new adapter is made on each call; notifyDataSetChanged right after setAdapter only
        // forces an immediate redraw.
        TicketListAdapter adapter = new TicketListAdapter(this, myOnsaleList);
        list_ticket.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches header clicks by view id; the wallet and profile entries check isLogin and send
     * the user to LoginActivity when it is not 1.
     */
    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_location:
                    //选择城市
                    Intent cityIntent = new Intent();
                    cityIntent.setClass(MainActivity.this, CityListActivity.class);
                    // Passes the located city, not the selected one, to the city picker.
                    cityIntent.putExtra("cityName", cityName_location);
                    startActivity(cityIntent);
                    break;
                case R.id.tv_sousouCoin:
                    //先登录
                    Intent pocketIntent = new Intent();
                    SharedPreferences sp = getSharedPreferences("TUSOUSOU",
                            MyBaseActivity.MODE_PRIVATE);
                    // A missing isLogin key defaults to 2 and counts as logged out.
                    int isLogin = sp.getInt("isLogin", 2);
                    if (isLogin == 1) {//已登录
                        pocketIntent.setClass(MainActivity.this, MyWalletActivity.class);
                    } else {
                        pocketIntent.setClass(MainActivity.this, LoginActivity.class);
                    }
                    startActivity(pocketIntent);
                    break;
                case R.id.iv_mine:
                    SharedPreferences Sp = getSharedPreferences("TUSOUSOU",
                            MyBaseActivity.MODE_PRIVATE);
                    int isLo = Sp.getInt("isLogin", 2);
                    if (isLo == 1) {//已登录
                        Intent mineIntent = new Intent();
                        mineIntent.setClass(MainActivity.this, MineActivity.class);
                        startActivity(mineIntent);
                    } else {
                        Intent loginIntent = new Intent();
                        loginIntent.setClass(MainActivity.this, LoginActivity.class);
                        // Started for a result with request code 999, unlike the wallet path,
                        // which uses plain startActivity.
                        startActivityForResult(loginIntent, 999);
                    }
                    break;
                case R.id.iv_sign:
                    // The sign image closes this activity.
                    finish();
                    break;
            }

        }

    }

    //向ViewPager中加入Fragment必须使用FragmentPagerAdapter或者是FragmentStatePagerAdapter
    public class DaohangAdapter extends FragmentPagerAdapter {

        /**
         * Serves the pages from fragmentList, but instantiateItem writes back whatever fragment
         * the FragmentManager actually attaches.
         */
        public DaohangAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, FragmentPagerAdapter reattaches fragments restored
            // by the FragmentManager instead of calling getItem. Storing the returned instance
            // keeps fragmentList and fragment1 to fragment3 pointing at the visible pages, not at
            // the unused ones built in initView.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (position == 0) {
                fragment1 = (IndexSendFragment) fragment;
            } else if (position == 1) {
                fragment2 = (IndexPickupFragment) fragment;
            } else if (position == 2) {
                fragment3 = (IndexMallFragment) fragment;
            }
            return fragment;
        }

    }

    /**
     * The ids are added in page order and then handed to linearInit; calling this twice would
     * append duplicates, but linearInit reads only the first fragmentList.size() entries.
     */
    public void imgListData() {
        img_list.add(R.id.iv_jijian);
        img_list.add(R.id.iv_qujian);
        img_list.add(R.id.iv_shangcheng);

        linearInit();
    }

    //导航栏指示初始化
    public void linearInit() {
        // The indicator array is sized from fragmentList, so img_list must hold at least that many
        // view ids. A disabled image marks the page that is currently selected.
        img = new ImageView[fragmentList.size()];
        for (int i = 0; i < fragmentList.size(); i++) {
            img[i] = (ImageView) findViewById(img_list.get(i));
            img[i].setEnabled(true);
        }
        // Page 0 starts as the selected page, matching the pager's initial item.
        currentIndex = 0;
        img[currentIndex].setEnabled(false);
    }


    /**
     * Keeps the indicator in step with swipes and with the click_ handlers, since setCurrentItem
     * also triggers this callback.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
        toolbarInit(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Ignores out-of-range positions and reselection. Example: currentIndex 0 and position 2
     * disable img[2], re-enable img[0], and set currentIndex to 2.
     */
    private void setCurrentDot(int positon) {
        if (positon < 0 || positon > fragmentList.size() - 1 || currentIndex == positon) {
            return;
        }
        img[positon].setEnabled(false);
        img[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called with the selected page index on each page change; every case currently breaks without
     * doing anything.
     */
    public void toolbarInit(int i) {
        switch (i) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    //点击上面导航栏
    public void click_jijian(View v) {
        // These public methods take a View, the signature that android:onClick in a layout
        // requires; each jumps the pager to a fixed page index.
        viewPager.setCurrentItem(0);
    }

    public void click_qujian(View v) {
        viewPager.setCurrentItem(1);
    }

    public void click_shangcheng(View v) {
        viewPager.setCurrentItem(2);
    }

    /**
     * 定位结果回调，显示当前城市的名字
     */
    private BDLocationListener mListener = new BDLocationListener() {

        // Handles one location result: it fills default addresses and the city label, then always
        // stops location updates and calls home(), even when the result is null or of type 167.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 167：服务端定位失败
            if (null != location && location.getLocType() != 167) {
                // Stored in the public static fields so that code outside this instance can read
                // the last fix.
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                address_location = location.getAddrStr();
                //寄件的地址
                if (!"".equals(fragment1.str_address_ji)) {
                    fragment1.tv_address_ji.setText(fragment1.str_address_ji + fragment1.str_addressDetail_ji);
                } else {
                    if (address_location != null) {
                        fragment1.tv_address_ji.setText(address_location);
                        fragment1.ji_longitude = String.valueOf(longitude);
                        fragment1.ji_latitude = String.valueOf(latitude);
                    }
                }

                // Same rule for the pickup fragment's receive address and coordinates.
                if (!"".equals(fragment2.str_address_shou)) {
                    fragment2.tv_address_shou.setText(fragment2.str_address_shou + fragment2.str_addressDetail_shou);
                } else {
                    if (address_location != null) {
                        fragment2.tv_address_shou.setText(address_location);
                        fragment2.qu_shou_longitude = String.valueOf(longitude);
                        fragment2.qu_shou_latitude = String.valueOf(latitude);
                    }
                }

                // With no city in the result, the label shows the placeholder text, and home()
                // then sends that placeholder as the city name.
                if (location.getCity() == null) {
                    cityName_location = "选择城市";
                } else {
                    cityName_location = location.getCity();
                }
                // A city chosen in the city list still wins over the located one.
                if (!cityName_select.equals("")) {
                    tv_location.setText(cityName_select);
                } else {
                    tv_location.setText(cityName_location);
                }

            }
            // Removing the listener here limits each start to one handled result; onStop repeats
            // these calls, and the null check covers a callback that arrives before onStart has
            // assigned the service.
            if (locationService != null) {
                locationService.unregisterListener(mListener); //注销掉监听
                locationService.stop(); //停止定位服务
            }
            // Runs after the label is updated, because home() reads the city name back from
            // tv_location.
            home();
        }

    };

    @Override
    protected void onStop() {
        // Stops locating whenever the screen leaves the foreground; onStart registers and starts
        // it again.
        super.onStop();
        if (locationService != null) {
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy so that its window does not outlive the
        // activity's.
        if (popuWindow != null && popuWindow.isShowing()) {
            popuWindow.dismiss();
        }
        super.onDestroy();
        // Clearing the chosen city means the next launch shows the located city until the user
        // picks again.
        getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the request made in onStart. A grant starts locating. A denial with no
        // rationale to show sends the user to this app's system settings page through a
        // non-cancelable dialog. Any other denial asks again.
        if (requestCode == 2) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Just after a request, false here means the system will not show the permission
                // prompt again, so asking again would get no answer.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("请在权限管理中开启定位权限，需要获取您当前所在的城市。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The action string and "package:" URI open the app-details settings
                            // page for this package.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    });
                    builder.show();
                    return;
                } else
                    ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
                return;
            } else {
                // 有权限了，去放肆吧。
                locationService.start();// 定位SDK
                // Granted: location starts here, since onStart found no permission and did not
                // start it.
                return;
            }
        }
    }

    /**
     * Home request. Besides the JSON params, it sends userId and accessToken as separate form
     * fields. The response sets the coin-price text and the stored auth flags, may show the
     * no-service and coin dialogs, and sets both fragments' order buttons.
     */
    private void home() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams htp = new HttpParams();
        GoHomeBackBean goHomeBackBean = new GoHomeBackBean();
        goHomeBackBean.setUserId(getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE).getString("userId", ""));
        // The city is taken from the label text, so it is the selected city, the located city, the
        // placeholder, or the layout's initial text if no fix came.
        goHomeBackBean.setCityName(tv_location.getText().toString());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(goHomeBackBean);

        htp.put("appkey", Constant.getAppKey());
        htp.put("params", jsonStr);

        htp.put("userId", getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE).getString("userId", ""));
        htp.put("accessToken", getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE).getString("accessToken", ""));

        String url = Constant.getServiceUrl().concat("/user/Home");
        kjh.post(url, htp, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    //转义不成对的%，避免解码出错
                    String ret = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    //URLDecoder这里有Exception
                    ret = URLDecoder.decode(ret, "utf-8");
                    //拿到整个http返回的字符串并解析
                    Gson gson = new Gson();
                    BackRespondBean responBean = gson.fromJson(ret, BackRespondBean.class);
                    String resCode = responBean.getCode();
                    if (resCode.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            //拿到data返回的数据，进行解析
                            String mydata = jsonObject.getString("data");
                            BackHomeBean backHomeBean = gson.fromJson(mydata, BackHomeBean.class);
                            // The price value from the response is appended to a fixed prefix on
                            // the coin label.
                            tv_sousouCoin.setText("今日飕飕币价格：" + backHomeBean.getPercentage());
                            //判断是否实名认证，是否企业认证
                            SharedPreferences isSp = getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = isSp.edit();
                            editor.putInt("shimingRZ1", backHomeBean.getIsRealAuthentication());
                            editor.putInt("qiyeRZ1", backHomeBean.getIsFirmAdit());
                            editor.putString("isNotPay", backHomeBean.getIsNotPay());
                            editor.commit();
                            sousou = backHomeBean.getBySsMoney();
                            // Any isOpen value other than 1 opens the non-cancelable city prompt.
                            if (backHomeBean.getIsOpen() != 1) {
                                //没有开通服务城市
                                noOpenDialog();
                            }
                            // The coin dialog appears whenever the response carries a non-empty
                            // amount, so it can show together with the city prompt.
                            if (!sousou.equals("")) {
                                sousouDialog(sousou);
                            }
                            // Only the string "1" switches both order buttons to the unpaid-order
                            // text; a missing value or any other value restores the normal order
                            // text.
                            if (getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getString("isNotPay","").equals("1")){
                                //有未支付的订单
                                fragment1.bt_order.setText("有未支付订单");
                                fragment2.bt_order.setText("有未支付订单");
                            }else {
                                fragment1.bt_order.setText("立即下单");
                                fragment2.bt_order.setText("立即下单");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (resCode.equals("1000")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                SharedPreferences isSp = getSharedPreferences("TUSOUSOU", MyBaseActivity.MODE_PRIVATE);
                                //清除极光推送的注册码
                                JPushInterface.deleteAlias(MainActivity.this, Integer.parseInt(isSp.getString("userId", "")));
                                //清除登录信息
                                getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                                getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit().clear().commit();
                                Intent loginOutIntent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(loginOutIntent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // Any other code logs the server message and shows it in a Snackbar.
                        System.out.println("首页接口----失败：" + responBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                                responBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                            "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("首页接口----返回值：" + strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main),
                        "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }

        });

    }

    /**
     * The only button opens CityListActivity with the located city; when the user returns,
     * onRestart puts the chosen city on the label.
     */
    private void noOpenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("未获取到当前城市，或当前城市未开通服务，请手动选择城市。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                //选择城市
                Intent cityIntent = new Intent();
                cityIntent.setClass(MainActivity.this, CityListActivity.class);
                cityIntent.putExtra("cityName", cityName_location);
                startActivity(cityIntent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Non-cancelable notice that shows the coin amount from the home response; confirming only
     * closes it.
     */
    private void sousouDialog(String sousou) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("获得" + sousou + "个飕飕币。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

}
