/*
 * Shows a paged list of merchants for the category id passed in the intent, fetched by POST from
 * the business list service and sorted by nearest or highest according to searchType. Each load
 * sends pageNo, pageSize, the location from MainActivity and a city name. It then decodes the
 * reply, checks its code, and either replaces the adapter's rows on a fresh load or appends them
 * on a load more. Swipe refresh and the two sort tabs reset pageNo to 1 and start a fresh load,
 * while reaching the list end raises pageNo and appends. requestSeq ties each reply to the load
 * that started it, and a failed load more rolls pageNo back.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackStoreListBean;
import com.garrono.tusousou.bean.GoStoreListBean;
import com.garrono.tusousou.bean.SelectedMerchants;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.view.XListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class StoreListActivity extends MyBaseActivity {


    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_storeList;
    private StoreListAdapter storeListAdapter;
    /**
     * Handed to the adapter at creation; each successful reply reassigns this field to the page
     * just received.
     */
    private List<SelectedMerchants> storeList = new ArrayList<>();
    /**
     * Page index sent to the server, starting at 1; fresh loads reset it, load more raises it, and
     * a failed load more lowers it again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Sort mode sent to the server: 1 for the nearest tab, 2 for the highest tab; it starts at 1,
     * matching the nearest tab.
     */
    private int searchType = 1;
    /**
     * Counts fresh loads; a reply is applied only while the sequence captured when its request
     * started still equals this value.
     */
    private int requestSeq = 0;
    private LinearLayout ll_nearest;
    private LinearLayout ll_highest;
    private View v_nearest;
    private View v_highest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        PublicWay.activityList.add(this);

        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("商家列表");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose home item is handled in onOptionsItemSelected by finishing the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {

        ll_nearest = (LinearLayout) findViewById(R.id.ll_nearest);
        ll_highest = (LinearLayout) findViewById(R.id.ll_highest);
        v_nearest = findViewById(R.id.v_nearest);
        v_highest = findViewById(R.id.v_highest);
        MyClick myClick = new MyClick();
        ll_nearest.setOnClickListener(myClick);
        ll_highest.setOnClickListener(myClick);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        //设置进度条的颜色，最多四个，每次刷新都会按照定义好顺序显示
        mSwipeRefreshWidget.setColorSchemeResources(
                R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
        mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);

        xlv_storeList = (XListView) findViewById(R.id.myReFreshListView1);
        storeListAdapter = new StoreListAdapter(StoreListActivity.this, storeList);
        // The list view gets this wrapper, but row data changes go through storeListAdapter and
        // its notifyDataSetChanged.
        SwingBottomInAnimationAdapter swan = new SwingBottomInAnimationAdapter(storeListAdapter);
        swan.setInitialDelayMillis(500);
        swan.setAbsListView(xlv_storeList);
        xlv_storeList.setAdapter(swan);
        // Load more at the list end stays on, while the list's own pull refresh is off because the
        // surrounding SwipeRefreshLayout handles refreshing.
        xlv_storeList.setPullLoadEnable(true);
        xlv_storeList.setPullRefreshEnable(false);
        xlv_storeList.setXListViewListener(new mXListViewListener());
        xlv_storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login state is the isLogin int in the TUSOUSOU preferences; only 1 counts as
                // logged in, and a missing key reads as 2, so it sends the user to the login
                // screen.
                SharedPreferences pref = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                if (pref.getInt("isLogin", 2) == 1) {
                    Intent intent = new Intent(StoreListActivity.this, StoreDetailActivity.class);
                    intent.putExtra("storeId", ((SelectedMerchants) parent.getItemAtPosition(position)).getMerchantId());
                    intent.putExtra("storeName", ((SelectedMerchants) parent.getItemAtPosition(position)).getMerchantName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(StoreListActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The first load is a fresh page 1 load with the nearest sort, and the spinner stays on
        // until a reply or failure clears it.
        storeList(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }

    /**
     * 加载商家列表
     */
    private void storeList(final boolean flg) {
        // flg true means load more, which reuses the current requestSeq and appends the reply;
        // false means a fresh load, which increments requestSeq and replaces the rows. TIMEOUT is
        // a static field, so the 8000 value is not limited to this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        // Example: a fresh load makes requestSeq 3 and captures 3, and a later load more also
        // captures 3; tapping a sort tab then makes it 4, so any reply still carrying 3 is
        // ignored.
        final int seq = flg ? requestSeq : ++requestSeq;
        HttpParams params = new HttpParams();

        GoStoreListBean checkLogin = new GoStoreListBean();
        checkLogin.setPageNo(pageNo);
        checkLogin.setPageSize(pageSize);
        checkLogin.setLongitude(String.valueOf(MainActivity.longitude));
        checkLogin.setLatitude(String.valueOf(MainActivity.latitude));
        checkLogin.setSearchType(searchType);
        checkLogin.setClassifyTypeId(getIntent().getStringExtra("classifyId"));
        // The city name falls back in order: the city chosen in MainActivity, then the located
        // city if it is non-null and non-empty, then a fixed default city.
        if (!MainActivity.cityName_select.equals("")) {
            checkLogin.setCityName(MainActivity.cityName_select);
        } else {
            if ((MainActivity.cityName_location != null) && (!MainActivity.cityName_location.equals(""))) {
                checkLogin.setCityName(MainActivity.cityName_location);
            } else {
                checkLogin.setCityName("哈尔滨市");
            }
        }

        Gson gson = new Gson();
        //进行JSON转换
        final String checkLogin_Json = gson.toJson(checkLogin);
        // The request body has two form fields: the app key, and the whole query as one JSON
        // string under params.
        params.put("appkey", Constant.getAppKey());
        params.put("params", checkLogin_Json);
        kjh.post(Constant.getServiceUrl().concat("/business/businessList"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Drops replies from a load that a newer fresh load has replaced, so switching
                // tabs quickly cannot show the older tab's rows.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    // Rewrites each percent sign not followed by two hex digits as %25, so
                    // URLDecoder does not throw on it; for example 50%off becomes 50%25off and
                    // decodes back to 50%off.
                    String t2 = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String telString1 = URLDecoder.decode(t2, "utf-8");
                    Gson gson = new Gson();
                    BackRespondBean getgood_code = gson.fromJson(telString1, BackRespondBean.class);
                    // Only code 0000 counts as success; any other code shows the server's msg and
                    // undoes the page step through stopLoading.
                    if (getgood_code.getCode().equals("0000")) {
                        try {
                            // The data member is read as a string and parsed again into
                            // BackStoreListBean, which carries the rows plus pageNo, pageSize and
                            // count.
                            JSONObject jsonObjectLogin = new JSONObject(telString1);
                            String jsonObjectStore = jsonObjectLogin.getString("data");
                            BackStoreListBean backStoreListBean = gson.fromJson(jsonObjectStore, BackStoreListBean.class);
                            storeList = backStoreListBean.getBusinessList();
                            // A missing list becomes empty, so the adapter calls below always
                            // receive a non-null list.
                            if (storeList == null) {
                                storeList = new ArrayList<>();
                            }

                            if ((storeList == null) || (storeList.size() == 0) || (storeList.equals("[]"))) {
                                xlv_storeList.setPullLoadEnable(false);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                View snackBarView = snackbar.getView();
                                snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                // It is the last page once pageNo times pageSize reaches count:
                                // page 3, size 10 and count 25 give 30 >= 25, so load more is
                                // turned off; with count 31 it stays on.
                                int num = backStoreListBean.getPageNo() * backStoreListBean.getPageSize();
                                if (num >= backStoreListBean.getCount()) {
                                    xlv_storeList.setPullLoadEnable(false);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                    View snackBarView = snackbar.getView();
                                    snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), "加载成功", Snackbar.LENGTH_SHORT);
                                    View snackBarView = snackbar.getView();
                                    snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            }
                            // A fresh load swaps the adapter's list for this page, while load more
                            // appends this page to whatever list the adapter holds.
                            if (flg) {
                                storeListAdapter.addList(storeList);
                            } else {
                                storeListAdapter.replaceList(storeList);
                            }
                            storeListAdapter.notifyDataSetChanged();
                            // Both indicators are stopped, whichever gesture started the load.
                            mSwipeRefreshWidget.setRefreshing(false);
                            xlv_storeList.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopLoading(flg);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), "加载失败，请稍后再试", Snackbar.LENGTH_SHORT);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        stopLoading(flg);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), getgood_code.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading(flg);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Same staleness check as onSuccess; a replaced request fails without any message.
                if (seq != requestSeq) {
                    return;
                }
                stopLoading(flg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_store_list), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(StoreListActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Clears both loading indicators, and after a failed load more lowers pageNo so the next try
     * asks for the same page: onLoadMore turns 2 into 3, and this returns it to 2.
     */
    private void stopLoading(boolean flg) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_storeList.stopLoadMore();
        if (flg) {
            pageNo--;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds its own list reference, which replaceList swaps and addList extends in place; callers
     * must call notifyDataSetChanged afterwards.
     */
    public class StoreListAdapter extends BaseAdapter {
        Context context;
        List<SelectedMerchants> storeList;
        LayoutInflater inflater;

        public StoreListAdapter(Context context, List<SelectedMerchants> storeList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.storeList = storeList;
        }

        public void addList(List<SelectedMerchants> moreItem) {
            // Extends the current list in place; after replaceList, that is the list parsed from
            // the earlier reply.
            this.storeList.addAll(moreItem);
        }

        public void replaceList(List<SelectedMerchants> moreItem) {
            this.storeList = moreItem;
        }

        @Override
        public int getCount() {
            return storeList.size();
        }

        @Override
        public Object getItem(int position) {
            return storeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated and its children are looked up once, then
            // the ViewHolder kept in its tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_selectedmerchants, parent, false);
                holder = new ViewHolder();
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The logo path from the server is appended to a fixed host to form the image URL, and
            // a placeholder drawable shows until Glide loads it.
            Glide.with(StoreListActivity.this)
                    .load("http://www.merchant-logos.example"+storeList.get(position).getLogoUrl())
                    .placeholder(R.drawable.edittext_bg)
                    .into(holder.iv_logo);
            holder.tv_name.setText("" + storeList.get(position).getMerchantName());
            // Phone numbers are shown with the +86 country prefix in front.
            holder.tv_phone.setText("+86" + storeList.get(position).getPhone());
            holder.tv_address.setText("" + storeList.get(position).getAddress());
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    public class ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_address;
    }

    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Re-enables load more, which an earlier last page may have turned off, and restarts
            // from page 1 as a fresh load.
            xlv_storeList.setPullLoadEnable(true);
            pageNo = 1;
            storeList(false);
        }
    }

    public class mXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onLoadMore() {
            // Hides the swipe spinner, steps to the next page and requests it as an append.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo++;
            storeList(true);
        }

        /**
         * Left empty because the list's own pull refresh is turned off in initView.
         */
        @Override
        public void onRefresh() {
        }
    }

    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tab shows its own indicator view, hides the other, sets its sort type and
            // starts a fresh page 1 load with the spinner on and load more re-enabled; tapping the
            // tab already active reloads it as well.
            switch (v.getId()) {
                case R.id.ll_nearest:
                    v_nearest.setVisibility(View.VISIBLE);
                    v_highest.setVisibility(View.INVISIBLE);
                    searchType = 1;
                    pageNo = 1;
                    storeList(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_storeList.setPullLoadEnable(true);
                    break;
                case R.id.ll_highest:
                    v_highest.setVisibility(View.VISIBLE);
                    v_nearest.setVisibility(View.INVISIBLE);
                    searchType = 2;
                    pageNo = 1;
                    storeList(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_storeList.setPullLoadEnable(true);
                    break;
            }
        }
    }
}
