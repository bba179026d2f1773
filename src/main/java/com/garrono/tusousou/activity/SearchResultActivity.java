/*
 * Shows a paged list of merchants that match a keyword from the launching Intent, sorted by one of
 * two search types chosen from two tabs. Every load goes through searchResult. It posts the
 * keyword, sort type, page, coordinates and a city name as JSON to the search endpoint. Its
 * callback either replaces the adapter's list (first page) or appends to it (later pages).
 * Swipe-refresh and the tab clicks reset pageNo to 1 and replace the list, while the list's
 * load-more footer increments pageNo and appends. stopLoading rolls that increment back when a
 * load fails, and tapping a row opens the store page only when a saved login flag is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackSearchResultBean;
import com.garrono.tusousou.bean.GoSearchResultBean;
import com.garrono.tusousou.bean.SearchResult1;
import com.garrono.tusousou.bean.SearchResult2;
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

public class SearchResultActivity extends MyBaseActivity {

    /**
     * Owns the top spinner for first-page loads; the XListView's own pull-refresh is turned off,
     * so this is the only refresh gesture.
     */
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private LinearLayout ll_nearest, ll_highest;
    private View v_nearest, v_highest;
    private XListView xlv_searchResult;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Shared with the adapter at construction, then reassigned to each response's list in the
     * success callback.
     */
    private List<SearchResult1> searchResultList = new ArrayList<>();
    /**
     * Scratch field reused by getView for the product list of whichever row is being bound.
     */
    private List<SearchResult2> searchResultList2 = new ArrayList<>();
    /**
     * pageNo is 1-based and sent with every request; load-more bumps it before requesting and
     * stopLoading undoes the bump on failure.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * Also captured per request as requestType so late responses for the other tab can be dropped.
     */
    private int searchType = 1;  // 1 最近 2 最高

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        // Registers this screen in a list held by PublicWay; the removal side is not in this
        // class.
        PublicWay.activityList.add(this);

        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView t_toolbar_title = findViewById(R.id.toolbar_title);
        t_toolbar_title.setText("搜索结果");
        toolbar.setBackgroundResource(R.color.toolbarcolor);

        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {

        ll_nearest = findViewById(R.id.ll_nearest);
        ll_highest = findViewById(R.id.ll_highest);
        v_nearest = findViewById(R.id.v_nearest);
        v_highest = findViewById(R.id.v_highest);
        MyClick myClick = new MyClick();
        ll_nearest.setOnClickListener(myClick);
        ll_highest.setOnClickListener(myClick);

        mSwipeRefreshWidget = findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
        mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);

        xlv_searchResult = findViewById(R.id.myReFreshListView1);
        searchResultAdapter = new SearchResultAdapter(this, searchResultList);
        // The animating wrapper is what the list actually holds, so notifyDataSetChanged on the
        // inner adapter drives redraws through it.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(searchResultAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(xlv_searchResult);
        xlv_searchResult.setAdapter(swingBottomInAnimationAdapter);
        xlv_searchResult.setPullLoadEnable(true);
        // Only load-more is left on the XListView, which is why mXListViewListener.onRefresh is
        // empty.
        xlv_searchResult.setPullRefreshEnable(false);
        mXListViewListener mXListViewListener = new mXListViewListener();
        xlv_searchResult.setXListViewListener(mXListViewListener);

        xlv_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences isLogin = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
                // The flag defaults to 2 when never saved, so only an explicit stored 1 counts as
                // logged in.
                if (isLogin.getInt("isLogin", 2) == 1) {
                    // 已登录
                    Intent intent = new Intent(SearchResultActivity.this, StoreDetailActivity.class);
                    // merchantId arrives as a string and is parsed to an int extra; a non-numeric
                    // id would throw here.
                    intent.putExtra("storeId", Integer.parseInt(((SearchResult1) parent.getItemAtPosition(position)).getMerchantId()));
                    intent.putExtra("storeName", ((SearchResult1) parent.getItemAtPosition(position)).getMerchantName());
                    startActivity(intent);
                } else {
                    // 未登录
                    Intent intent = new Intent();
                    intent.setClass(SearchResultActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The spinner is switched on after the request is queued and switched off by the callback
        // on every path, success or failure.
        searchResult(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }

    private void searchResult(final boolean isAdd) {
        // 设置连接超时
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // 缓存有效期设为0
        config.cacheTime = 0;

        KJHttp kjh = new KJHttp(config);

        HttpParams params = new HttpParams();

        GoSearchResultBean goSearchResultBean = new GoSearchResultBean();
        goSearchResultBean.setSearchName(getIntent().getStringExtra("keyword"));
        goSearchResultBean.setSearchType(searchType);
        // Snapshot of the sort type at send time, compared in both callbacks against the current
        // searchType.
        final int requestType = searchType;
        goSearchResultBean.setLongitude(String.valueOf(MainActivity.longitude));
        goSearchResultBean.setLatitude(String.valueOf(MainActivity.latitude));
        goSearchResultBean.setPageNo(pageNo);
        goSearchResultBean.setPageSize(pageSize);

        // City priority: the user-selected city, then the located city, then a fixed default name
        // when neither is set.
        if (!MainActivity.cityName_select.equals("")) {
            // 有选择城市
            goSearchResultBean.setCityName(MainActivity.cityName_select);
        } else if (MainActivity.cityName_location != null && !MainActivity.cityName_location.equals("")) {
            // 无选择城市，有定位城市
            goSearchResultBean.setCityName(MainActivity.cityName_location);
        } else {
            // 无选择城市，无定位城市
            goSearchResultBean.setCityName("哈尔滨市");
        }

        Gson gson = new Gson();
        String paramsString = gson.toJson(goSearchResultBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", paramsString);

        // The body is form-style: an appkey field plus the request bean serialized by Gson under
        // "params".
        kjh.post(Constant.getServiceUrl().concat("/business/search"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Drops a response whose tab is no longer active, e.g. a type-1 request still in
                // flight after the user taps the type-2 tab.
                if (requestType != searchType) {
                    return;
                }

                // URL解码响应内容
                try {
                    // Any '%' not followed by two hex digits is escaped to "%25" before decoding,
                    // so a literal percent such as "50%off" decodes back to itself instead of
                    // making URLDecoder throw.
                    String jsonStr = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(jsonStr, BackRespondBean.class);

                    // The generic code/msg envelope is read first; only "0000" leads to parsing
                    // "data", and any other code shows the server's msg.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);

                            BackSearchResultBean backSearchResultBean = gson.fromJson(jsonObject.getString("data"), BackSearchResultBean.class);

                            // Overwrites the activity field with the parsed page; the adapter then
                            // either appends these rows or adopts this list object.
                            searchResultList = backSearchResultBean.getBusinessList();

                            // An empty or missing page means nothing more to fetch, so load-more
                            // is disabled and the last-page notice is shown.
                            if (searchResultList == null || searchResultList.size() == 0 || searchResultList.equals("[]")) {
                                xlv_searchResult.setPullLoadEnable(false);

                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else if (backSearchResultBean.getPageNo() * backSearchResultBean.getPageSize() >= backSearchResultBean.getCount()) {
                                xlv_searchResult.setPullLoadEnable(false);

                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), "加载成功", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }

                            // Load-more pages append to the adapter's current list, while
                            // first-page loads swap in the new list whole.
                            if (isAdd) {
                                searchResultAdapter.addList(searchResultList);
                            } else {
                                searchResultAdapter.replaceList(searchResultList);
                            }
                            searchResultAdapter.notifyDataSetChanged();

                            mSwipeRefreshWidget.setRefreshing(false);
                            // Both indicators are stopped, since the request may have come from
                            // either the swipe gesture or the footer.
                            xlv_searchResult.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when "data" is missing or malformed; the page bump from a
                            // load-more is rolled back so the next attempt asks for the same page.
                            stopLoading(isAdd);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        stopLoading(isAdd);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading(isAdd);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The same tab check as onSuccess, so a stale failure cannot stop the spinner of
                // the newer request or undo its page counter.
                if (requestType != searchType) {
                    return;
                }
                stopLoading(isAdd);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_search_result), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(SearchResultActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Common cleanup for every failure path; isAdd is true only for load-more, the one path that
     * increments pageNo first.
     */
    private void stopLoading(boolean isAdd) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_searchResult.stopLoadMore();
        if (isAdd) {
            // Undoes the pageNo++ from onLoadMore, e.g. a failed request for page 3 leaves pageNo
            // at 2 so the retry asks for 3 again.
            pageNo--;
        }
    }

    /**
     * Caches the row's subviews on the recycled row view via setTag, so findViewById runs only
     * when a row is first inflated.
     */
    public class ViewHolder {
        ImageView iv_business, iv_commodity1, iv_commodity2;
        TextView tv_businessName, tv_businessAddress, tv_commodityName1, tv_commodityName2, tv_commodityPrice1, tv_commodityPrice2;
        RelativeLayout rl_commodity1, rl_commodity2;
    }

    public class SearchResultAdapter extends BaseAdapter {

        List<SearchResult1> searchResultList;
        Context context;
        LayoutInflater inflater;

        public SearchResultAdapter(Context context, List<SearchResult1> searchResultList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.searchResultList = searchResultList;
        }

        /**
         * Appends in place to whatever list the adapter currently holds; a null page adds nothing.
         */
        public void addList(List<SearchResult1> addList) {
            if (addList != null) {
                searchResultList.addAll(addList);
            }
        }

        public void replaceList(List<SearchResult1> replaceList) {
            // Swaps the reference rather than copying, so the adapter then holds the list object
            // Gson produced; null becomes an empty list so getCount stays safe.
            searchResultList = replaceList != null ? replaceList : new ArrayList<SearchResult1>();
        }

        @Override
        public int getCount() {
            return searchResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;

            // A null convertView means a brand-new row, so the layout is inflated and its holder
            // built; otherwise the recycled row's holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_searchresult, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iv_business = convertView.findViewById(R.id.iv_businessLogo);
                viewHolder.tv_businessName = convertView.findViewById(R.id.tv_businessName);
                viewHolder.tv_businessAddress = convertView.findViewById(R.id.tv_businessAddress);
                viewHolder.rl_commodity1 = convertView.findViewById(R.id.rl_commodity1);
                viewHolder.iv_commodity1 = convertView.findViewById(R.id.iv_commodityLogo1);
                viewHolder.tv_commodityName1 = convertView.findViewById(R.id.tv_commodityName1);
                viewHolder.tv_commodityPrice1 = convertView.findViewById(R.id.tv_commodityPrice1);
                viewHolder.rl_commodity2 = convertView.findViewById(R.id.rl_commodity2);
                viewHolder.iv_commodity2 = convertView.findViewById(R.id.iv_commodityLogo2);
                viewHolder.tv_commodityName2 = convertView.findViewById(R.id.tv_commodityName2);
                viewHolder.tv_commodityPrice2 = convertView.findViewById(R.id.tv_commodityPrice2);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // Logo paths from the server are relative and are prefixed with the image host; the
            // placeholder shows until the load finishes.
            Glide.with(SearchResultActivity.this).load("http://www.images.example" + searchResultList.get(position).getLogoUrl())
                    .placeholder(R.drawable.edittext_bg).into(viewHolder.iv_business);// 下载img
            viewHolder.tv_businessName.setText("" + searchResultList.get(position).getMerchantName());
            viewHolder.tv_businessAddress.setText(searchResultList.get(position).getAddress());
            // Each row shows at most two products: none hides both slots, one shows the first
            // slot, and two or more show the first two and ignore the rest.
            searchResultList2 = searchResultList.get(position).getProductLsit();
            if (searchResultList2 == null || searchResultList2.size() == 0 || searchResultList2.equals("[]")) {
                // Both slots are set explicitly on every bind, because a recycled row may still
                // show products from an earlier position.
                viewHolder.rl_commodity1.setVisibility(View.GONE);
                viewHolder.rl_commodity2.setVisibility(View.GONE);
            } else if (searchResultList2.size() == 1) {
                viewHolder.rl_commodity1.setVisibility(View.VISIBLE);
                viewHolder.rl_commodity2.setVisibility(View.GONE);
                Glide.with(SearchResultActivity.this).load("http://www.images.example" + searchResultList2.get(0).getPicture())
                        .placeholder(R.drawable.edittext_bg).into(viewHolder.iv_commodity1);// 下载img
                viewHolder.tv_commodityName1.setText("" + searchResultList2.get(0).getProductName());
                viewHolder.tv_commodityPrice1.setText("￥" + searchResultList2.get(0).getProductPrice());
            } else {
                viewHolder.rl_commodity1.setVisibility(View.VISIBLE);
                viewHolder.rl_commodity2.setVisibility(View.VISIBLE);
                Glide.with(SearchResultActivity.this).load("http://www.images.example" + searchResultList2.get(0).getPicture())
                        .placeholder(R.drawable.edittext_bg).into(viewHolder.iv_commodity1);// 下载img
                viewHolder.tv_commodityName1.setText("" + searchResultList2.get(0).getProductName());
                viewHolder.tv_commodityPrice1.setText("￥" + searchResultList2.get(0).getProductPrice());
                Glide.with(SearchResultActivity.this).load("http://www.images.example" + searchResultList2.get(1).getPicture())
                        .placeholder(R.drawable.edittext_bg).into(viewHolder.iv_commodity2);// 下载img
                viewHolder.tv_commodityName2.setText("" + searchResultList2.get(1).getProductName());
                viewHolder.tv_commodityPrice2.setText("￥" + searchResultList2.get(1).getProductPrice());
            }
            return convertView;
        }
    }

    public class mXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {

            // Hides the top spinner so only the footer indicator is active during an append.
            mSwipeRefreshWidget.setRefreshing(false);

            // Incremented before the request, so searchResult sends the next page and stopLoading
            // can decrement it on failure.
            pageNo++;
            searchResult(true);

        }
    }

    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Re-enables load-more, which an earlier last-page response may have turned off,
            // before reloading page 1 as a replacement.
            xlv_searchResult.setPullLoadEnable(true);
            pageNo = 1;
            searchResult(false);
        }
    }

    public class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each tab moves the underline indicator, switches the sort type and reloads from page
            // 1, replacing the list; a reply still pending for the other tab is discarded by the
            // requestType check.
            switch (view.getId()) {
                case R.id.ll_nearest:
                    v_nearest.setVisibility(View.VISIBLE);
                    v_highest.setVisibility(View.INVISIBLE);
                    searchType = 1;
                    pageNo = 1;
                    searchResult(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    // Load-more is turned back on because the new sort may have more pages than
                    // the last one did.
                    xlv_searchResult.setPullLoadEnable(true);
                    break;
                case R.id.ll_highest:
                    v_highest.setVisibility(View.VISIBLE);
                    v_nearest.setVisibility(View.INVISIBLE);
                    searchType = 2;
                    pageNo = 1;
                    searchResult(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_searchResult.setPullLoadEnable(true);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; the event is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
