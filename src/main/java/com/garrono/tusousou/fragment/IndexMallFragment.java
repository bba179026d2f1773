/*
 * Shows a mall home screen: a list of featured merchants under a header that holds a search box,
 * up to five category slots and up to four label images. Each load posts a paging request,
 * carrying a city name, to the store home endpoint. The success callback rebuilds the header from
 * classify1 and classify2, then either replaces or appends the merchant rows in the adapter.
 * Pull-to-refresh resets pageNo to 1 and replaces the rows, while the list's load-more footer
 * advances pageNo and appends, with stopLoading undoing that advance when a load fails. Header
 * clicks read classify1 and classify2 by fixed index, so those views are made clickable only for
 * indexes the last response filled.
 */
package com.garrono.tusousou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.R;
import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.MainActivity;
import com.garrono.tusousou.activity.SearchResultActivity;
import com.garrono.tusousou.activity.StoreDetailActivity;
import com.garrono.tusousou.activity.StoreListActivity;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackStoreHomeBean;
import com.garrono.tusousou.bean.GoStoreHomeBean;
import com.garrono.tusousou.bean.SelectedMerchants;
import com.garrono.tusousou.bean.StoreClassify1;
import com.garrono.tusousou.bean.StoreClassify2;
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

/**
 * 首页商场Fragment
 */
public class IndexMallFragment extends MyBaseFragment {

    /**
     * Spinner for the first load and for pull-to-refresh; the success path and stopLoading are
     * what turn it off.
     */
    public SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Carries the header plus merchant rows; only its load-more footer is enabled, since refresh
     * is driven by mSwipeRefreshWidget instead.
     */
    private XListView _xListView;
    private View view, view_head;
    private EditText et_search;
    private TextView tv_search;

    /**
     * Category slots are filled in order from classify1, so slot n (1 to 5) shows and opens
     * classify1.get(n - 1).
     */
    private ImageView iv_classify1_1, iv_classify1_2, iv_classify1_3, iv_classify1_4, iv_classify1_5;
    private TextView tv_classify1, tv_classify2, tv_classify3, tv_classify4, tv_classify5;
    private LinearLayout ll_classify1, ll_classify2, ll_classify3, ll_classify4, ll_classify5;

    /**
     * Label images map to classify2 indexes 0 to 3 in the same order.
     */
    private ImageView iv_classify1, iv_classify2, iv_classify3, iv_classify4;
    private TextView tv_allstore;

    /**
     * Reassigned on each success to the page just received, not the accumulated rows; after an
     * append the adapter's own list holds all rows, and this field holds only the last page.
     */
    private List<SelectedMerchants> _recommendedMerchantBeanList = new ArrayList<>();
    private SelectedMerchantsAdapter _selectedMerchantsAdapter;

    /**
     * 1-based page index sent with each request; onLoadMore raises it before the request and
     * stopLoading lowers it again on failure.
     */
    private int pageNo = 1;
    /**
     * Fixed page size, sent with the request and compared by the response's pageNo times pageSize
     * against its count.
     */
    private int pageSize = 10;

    /**
     * Both lists are replaced by every successful response, including load-more pages, and MyClick
     * reads them by fixed index.
     */
    private List<StoreClassify1> classify1 = new ArrayList<>();
    private List<StoreClassify2> classify2 = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shangcheng, null);
        // Registers the host activity in the shared PublicWay.activityList.
        PublicWay.activityList.add(getActivity());
        initView();
        return view;
    }

    private void initView() {
        // The refresh layout uses the id item_card; its listener reloads page 1.
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
        mSwipeRefreshWidget.setOnRefreshListener(new mOnRefreshListrner());
        _xListView = (XListView) view.findViewById(R.id.myReFreshListView1);
        // 添加搜索栏
        view_head = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header, null);
        et_search = (EditText) view_head.findViewById(R.id.et_search);
        // The search box takes focus and opens the keyboard only when touched, handled here by
        // hand.
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first finger-down acts; later move and up events of the same touch are
                // consumed without effect.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    et_search.setFocusable(true);
                    et_search.setFocusableInTouchMode(true);
                    et_search.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips keyboard visibility, so it shows the keyboard when it
                    // is hidden.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning true consumes every touch, so the EditText's own touch handling does
                // not run; focus and keyboard come only from the block above.
                return true;
            }
        });
        tv_search = (TextView) view_head.findViewById(R.id.tv_serach);
        iv_classify1_1 = (ImageView) view_head.findViewById(R.id.iv_classify1_1);
        iv_classify1_2 = (ImageView) view_head.findViewById(R.id.iv_classify1_2);
        iv_classify1_3 = (ImageView) view_head.findViewById(R.id.iv_classify1_3);
        iv_classify1_4 = (ImageView) view_head.findViewById(R.id.iv_classify1_4);
        iv_classify1_5 = (ImageView) view_head.findViewById(R.id.iv_classify1_5);
        tv_classify1 = (TextView) view_head.findViewById(R.id.tv_classify1);
        tv_classify2 = (TextView) view_head.findViewById(R.id.tv_classify2);
        tv_classify3 = (TextView) view_head.findViewById(R.id.tv_classify3);
        tv_classify4 = (TextView) view_head.findViewById(R.id.tv_classify4);
        tv_classify5 = (TextView) view_head.findViewById(R.id.tv_classify5);
        ll_classify1 = (LinearLayout) view_head.findViewById(R.id.ll_classify1);
        ll_classify2 = (LinearLayout) view_head.findViewById(R.id.ll_classify2);
        ll_classify3 = (LinearLayout) view_head.findViewById(R.id.ll_classify3);
        ll_classify4 = (LinearLayout) view_head.findViewById(R.id.ll_classify4);
        ll_classify5 = (LinearLayout) view_head.findViewById(R.id.ll_classify5);
        iv_classify1 = (ImageView) view_head.findViewById(R.id.iv_classify1);
        iv_classify2 = (ImageView) view_head.findViewById(R.id.iv_classify2);
        iv_classify3 = (ImageView) view_head.findViewById(R.id.iv_classify3);
        iv_classify4 = (ImageView) view_head.findViewById(R.id.iv_classify4);
        tv_allstore = (TextView) view_head.findViewById(R.id.tv_allstore);

        // Only search and all-stores get listeners here; category and label listeners are attached
        // in the success callback once there is data to index.
        MyClick myClick = new MyClick();
        tv_search.setOnClickListener(myClick);
        tv_allstore.setOnClickListener(myClick);

        // Added before setAdapter, which older ListView versions require for headers; isSelectable
        // false keeps the header out of item clicks.
        _xListView.addHeaderView(view_head, null, false);
        _selectedMerchantsAdapter = new SelectedMerchantsAdapter(getActivity(), _recommendedMerchantBeanList);
        // Wraps the merchant adapter for row entry animation with a 500 ms initial delay;
        // setAbsListView links the wrapper to the list it animates.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(_selectedMerchantsAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(_xListView);
        _xListView.setAdapter(swingBottomInAnimationAdapter);
        // Load-more starts enabled; the success path turns it off once the last page arrives or a
        // page comes back empty.
        _xListView.setPullLoadEnable(true);
        _xListView.setPullRefreshEnable(false);
        _xListView.setXListViewListener(new mXListViewListener());

        _xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user counts as logged in only when isLogin in the TUSOUSOU preferences is 1;
                // the default 2 for a missing key sends them to LoginActivity.
                if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                    Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                    // parent.getItemAtPosition is used rather than the adapter index, since
                    // position counts the header row and the wrapping adapter resolves that
                    // offset.
                    intent.putExtra("storeId", ((SelectedMerchants) parent.getItemAtPosition(position)).getMerchantId());
                    intent.putExtra("storeName", ((SelectedMerchants) parent.getItemAtPosition(position)).getMerchantName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // 获取下拉列表数据
        selectedMerchants(false);

        // Shows the spinner for the first load. It is cleared on the success, error and failure
        // paths of selectedMerchants.
        mSwipeRefreshWidget.setRefreshing(true);
    }

    /**
     * Maps each clicked header view to StoreListActivity with a classifyId, or the search box to
     * SearchResultActivity.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Label images read classify2 at indexes 0 to 3; they are clickable only when the
                // last response had that many labels.
                case R.id.iv_classify1:
                    Intent intent1 = new Intent(getActivity(), StoreListActivity.class);
                    intent1.putExtra("classifyId", classify2.get(0).getClassifyId());
                    startActivity(intent1);
                    break;
                case R.id.iv_classify2:
                    Intent intent2 = new Intent(getActivity(), StoreListActivity.class);
                    intent2.putExtra("classifyId", classify2.get(1).getClassifyId());
                    startActivity(intent2);
                    break;
                case R.id.iv_classify3:
                    Intent intent3 = new Intent(getActivity(), StoreListActivity.class);
                    intent3.putExtra("classifyId", classify2.get(2).getClassifyId());
                    startActivity(intent3);
                    break;
                case R.id.iv_classify4:
                    Intent intent4 = new Intent(getActivity(), StoreListActivity.class);
                    intent4.putExtra("classifyId", classify2.get(3).getClassifyId());
                    startActivity(intent4);
                    break;
                // Category slots read classify1 at indexes 0 to 4, kept in range by the clickable
                // state set in selectedMerchants.
                case R.id.ll_classify1:
                    Intent intent11 = new Intent(getActivity(), StoreListActivity.class);
                    intent11.putExtra("classifyId", classify1.get(0).getClassifyId());
                    startActivity(intent11);
                    break;
                case R.id.ll_classify2:
                    Intent intent12 = new Intent(getActivity(), StoreListActivity.class);
                    intent12.putExtra("classifyId", classify1.get(1).getClassifyId());
                    startActivity(intent12);
                    break;
                case R.id.ll_classify3:
                    Intent intent13 = new Intent(getActivity(), StoreListActivity.class);
                    intent13.putExtra("classifyId", classify1.get(2).getClassifyId());
                    startActivity(intent13);
                    break;
                case R.id.ll_classify4:
                    Intent intent14 = new Intent(getActivity(), StoreListActivity.class);
                    intent14.putExtra("classifyId", classify1.get(3).getClassifyId());
                    startActivity(intent14);
                    break;
                case R.id.ll_classify5:
                    Intent intent15 = new Intent(getActivity(), StoreListActivity.class);
                    intent15.putExtra("classifyId", classify1.get(4).getClassifyId());
                    startActivity(intent15);
                    break;
                case R.id.tv_allstore:
                    Intent intent_allStore = new Intent(getActivity(), StoreListActivity.class);
                    // An empty classifyId is what this screen sends for the all-stores list.
                    intent_allStore.putExtra("classifyId", "");
                    startActivity(intent_allStore);
                    break;
                case R.id.tv_serach:
                    // The empty check and the keyword sent both use the trimmed text.
                    // Input made only of spaces shows the prompt.
                    if (et_search.getText().toString().trim().equals("")) {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.fragment_shangcheng), "请输入搜索内容", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        Intent intent_search = new Intent(getActivity(), SearchResultActivity.class);
                        intent_search.putExtra("keyword", et_search.getText().toString().trim());
                        startActivity(intent_search);
                    }
                    break;
            }
        }
    }

    /**
     * 精选商家
     */
    public void selectedMerchants(final boolean isAdd) {
        // TIMEOUT is a static field, so the 8000 ms value is set on the class and not only for
        // this client.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A fresh client with a zero cacheTime is built for each call.
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);

        HttpParams httpParams = new HttpParams();
        // Request body holds the page values plus one city name, serialized to JSON below.
        GoStoreHomeBean goStoreHomeBean = new GoStoreHomeBean();
        goStoreHomeBean.setPageNo(pageNo);
        goStoreHomeBean.setPageSize(pageSize);
        // 选择城市
        if (!MainActivity.cityName_select.equals("")) {
            goStoreHomeBean.setCityName(MainActivity.cityName_select);
            // 定位城市
        } else if (MainActivity.cityName_location != null && !MainActivity.cityName_location.equals("")) {
            goStoreHomeBean.setCityName(MainActivity.cityName_location);
        } else {
            goStoreHomeBean.setCityName("哈尔滨市");
        }
        Gson gson = new Gson();
        String string = gson.toJson(goStoreHomeBean);
        httpParams.put("appkey", Constant.getAppKey());
        // The JSON body travels as the params form field next to appkey.
        httpParams.put("params", string);
        // Posts to the service base URL with /store/home appended; both callbacks run on the same
        // fragment fields.
        kjHttp.post(Constant.getServiceUrl().concat("/store/home"), httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Any % not followed by two hex digits becomes %25 before decoding, so
                    // URLDecoder does not throw on it; for example 50%off becomes 50%25off and
                    // decodes back to 50%off.
                    String result = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    // This first parse reads only the status code; "0000" is the one value treated
                    // as success.
                    BackRespondBean backRespondBean = gson.fromJson(result, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            // The data field is read from the decoded text and parsed again into
                            // the page and header payload.
                            JSONObject jsonObject = new JSONObject(result);
                            BackStoreHomeBean backStoreHomeBean = gson.fromJson(jsonObject.getString("data"), BackStoreHomeBean.class);
                            // 一级分类
                            classify1 = backStoreHomeBean.getClassifyList();
                            // An empty or missing category list leaves all five slots unclickable.
                            if (classify1 == null || classify1.size() == 0 || classify1.equals("[]")) {
                                noClick1();
                            } else {
                                // setOnClickListener makes each view clickable, so noClick1 must
                                // run after it and the first N slots are then re-enabled;
                                // reversing the order would leave empty slots clickable.
                                MyClick myClick = new MyClick();
                                ll_classify1.setOnClickListener(myClick);
                                ll_classify2.setOnClickListener(myClick);
                                ll_classify3.setOnClickListener(myClick);
                                ll_classify4.setOnClickListener(myClick);
                                ll_classify5.setOnClickListener(myClick);

                                // Example: with 3 categories, slots 1 to 3 get image, name and
                                // clickability, while slots 4 and 5 stay unclickable and keep
                                // whatever they showed before.
                                if (classify1.size() == 1) {
                                    // 没有数据的分类不可点击
                                    noClick1();
                                    ll_classify1.setClickable(true);
                                    // Image paths from the response are relative and are appended
                                    // to a fixed image host prefix.
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(0).getClassifyImage()).into(iv_classify1_1);
                                    tv_classify1.setText("" + classify1.get(0).getClassifyName());
                                } else if (classify1.size() == 2) {
                                    // 没有数据的分类不可点击
                                    noClick1();
                                    ll_classify1.setClickable(true);
                                    ll_classify2.setClickable(true);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(0).getClassifyImage()).into(iv_classify1_1);
                                    tv_classify1.setText("" + classify1.get(0).getClassifyName());

                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(1).getClassifyImage()).into(iv_classify1_2);
                                    tv_classify2.setText("" + classify1.get(1).getClassifyName());
                                } else if (classify1.size() == 3) {
                                    // 没有数据的分类不可点击
                                    noClick1();
                                    ll_classify1.setClickable(true);
                                    ll_classify2.setClickable(true);
                                    ll_classify3.setClickable(true);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(0).getClassifyImage()).into(iv_classify1_1);
                                    tv_classify1.setText("" + classify1.get(0).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(1).getClassifyImage()).into(iv_classify1_2);
                                    tv_classify2.setText("" + classify1.get(1).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(2).getClassifyImage()).into(iv_classify1_3);
                                    tv_classify3.setText("" + classify1.get(2).getClassifyName());
                                } else if (classify1.size() == 4) {
                                    // 没有数据的分类不可点击
                                    noClick1();
                                    ll_classify1.setClickable(true);
                                    ll_classify2.setClickable(true);
                                    ll_classify3.setClickable(true);
                                    ll_classify4.setClickable(true);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(0).getClassifyImage()).into(iv_classify1_1);
                                    tv_classify1.setText("" + classify1.get(0).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(1).getClassifyImage()).into(iv_classify1_2);
                                    tv_classify2.setText("" + classify1.get(1).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(2).getClassifyImage()).into(iv_classify1_3);
                                    tv_classify3.setText("" + classify1.get(2).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(3).getClassifyImage()).into(iv_classify1_4);
                                    tv_classify4.setText("" + classify1.get(3).getClassifyName());
                                } else {
                                    // Five or more categories keep all five slots clickable from
                                    // setOnClickListener; entries past the fifth are not shown.
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(0).getClassifyImage()).into(iv_classify1_1);
                                    tv_classify1.setText("" + classify1.get(0).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(1).getClassifyImage()).into(iv_classify1_2);
                                    tv_classify2.setText("" + classify1.get(1).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(2).getClassifyImage()).into(iv_classify1_3);
                                    tv_classify3.setText("" + classify1.get(2).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(3).getClassifyImage()).into(iv_classify1_4);
                                    tv_classify4.setText("" + classify1.get(3).getClassifyName());
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify1.get(4).getClassifyImage()).into(iv_classify1_5);
                                    tv_classify5.setText("" + classify1.get(4).getClassifyName());
                                }
                            }
                            // 四个二级标签
                            classify2 = backStoreHomeBean.getLabelList();
                            // Labels follow the same pattern as categories: set listeners, disable
                            // all four, then re-enable only the filled indexes.
                            if (classify2 == null || classify2.size() == 0 || classify2.equals("[]")) {
                                noClick2();
                            } else {
                                MyClick myClick = new MyClick();
                                iv_classify1.setOnClickListener(myClick);
                                iv_classify2.setOnClickListener(myClick);
                                iv_classify3.setOnClickListener(myClick);
                                iv_classify4.setOnClickListener(myClick);

                                if (classify2.size() == 1) {
                                    // 没有数据的标签不可点击
                                    noClick2();
                                    iv_classify1.setClickable(true);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(0).getClassifyImage()).into(iv_classify1);
                                } else if (classify2.size() == 2) {
                                    // 没有数据的标签不可点击
                                    noClick2();
                                    iv_classify1.setClickable(true);
                                    iv_classify2.setClickable(true);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(0).getClassifyImage()).into(iv_classify1);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(1).getClassifyImage()).into(iv_classify2);
                                } else if (classify2.size() == 3) {
                                    // 没有数据的标签不可点击
                                    noClick2();
                                    iv_classify1.setClickable(true);
                                    iv_classify2.setClickable(true);
                                    iv_classify3.setClickable(true);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(0).getClassifyImage()).into(iv_classify1);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(1).getClassifyImage()).into(iv_classify2);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(2).getClassifyImage()).into(iv_classify3);
                                } else {
                                    // Four or more labels keep all four images clickable; extra
                                    // labels are not shown.
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(0).getClassifyImage()).into(iv_classify1);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(1).getClassifyImage()).into(iv_classify2);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(2).getClassifyImage()).into(iv_classify3);
                                    Glide.with(getActivity()).load("http://www.mall-images.example" + classify2.get(3).getClassifyImage()).into(iv_classify4);
                                }
                            }

                            // 精选商家
                            _recommendedMerchantBeanList = backStoreHomeBean.getExcellentMerchantList();

                            // 是否还要加载更多
                            if (_recommendedMerchantBeanList == null || _recommendedMerchantBeanList.size() == 0 || _recommendedMerchantBeanList.equals("[]")) {
                                _xListView.setPullLoadEnable(false);
                            } else {
                                // Example: pageNo 2, pageSize 10, count 20 gives 20 >= 20, so
                                // load-more is turned off; with count 25 it stays on and the
                                // success snackbar is shown.
                                if ((backStoreHomeBean.getPageNo() * backStoreHomeBean.getPageSize()) >= backStoreHomeBean.getCount()) {
                                    _xListView.setPullLoadEnable(false);
                                } else {
                                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.fragment_shangcheng), "加载成功", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            }
                            // A missing page becomes an empty list so addList and replaceList
                            // below always get a non-null argument.
                            if (_recommendedMerchantBeanList == null) {
                                _recommendedMerchantBeanList = new ArrayList<>();
                            }
                            // isAdd true appends to the adapter's current rows; false swaps in
                            // this page as the adapter's list.
                            if (isAdd) {
                                _selectedMerchantsAdapter.addList(_recommendedMerchantBeanList);
                            } else {
                                _selectedMerchantsAdapter.replaceList(_recommendedMerchantBeanList);
                            }
                            _selectedMerchantsAdapter.notifyDataSetChanged();
                            // Both indicators stop here because a load can start from either the
                            // swipe layout or the list footer.
                            mSwipeRefreshWidget.setRefreshing(false);
                            _xListView.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopLoading(isAdd);
                            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.fragment_shangcheng), "加载失败", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        // A non-"0000" code shows the server's own msg text.
                        stopLoading(isAdd);
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.fragment_shangcheng), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading(isAdd);
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.fragment_shangcheng), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Indicators stop and the page rolls back before the activity check, so they are
                // reset even when no snackbar can be shown.
                stopLoading(isAdd);
                // The snackbar color needs the activity, so a detached fragment stops here.
                if (getActivity() == null) {
                    return;
                }
                Snackbar snackbar = Snackbar.make(view.findViewById(R.id.fragment_shangcheng), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Shared by every failure path: stops both indicators and, for an append, undoes the page
     * advance from onLoadMore.
     */
    private void stopLoading(boolean isAdd) {
        mSwipeRefreshWidget.setRefreshing(false);
        _xListView.stopLoadMore();
        if (isAdd) {
            // Example: pageNo 3 becomes 4 in onLoadMore; if that load fails it returns to 3, so
            // the next load-more asks for page 4 again.
            pageNo = pageNo - 1;
        }
    }

    /**
     * Swipe refresh reloads page 1 and replaces all rows.
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Re-enabled because an earlier last or empty page may have turned load-more off.
            _xListView.setPullLoadEnable(true);
            pageNo = 1;
            selectedMerchants(false);
        }
    }

    public class mXListViewListener implements XListView.IXListViewListener {

        /**
         * Left empty because pull-refresh on the list itself is disabled.
         */
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // pageNo is advanced before the request and is rolled back if the request fails.
            mSwipeRefreshWidget.setRefreshing(false);
            // Runs after the swipe spinner is cleared so only the footer shows progress.
            pageNo = pageNo + 1;
            selectedMerchants(true);
        }
    }

    /**
     * Keeps a reference to the list it was given, not a copy; addList then mutates whichever list
     * it holds at that moment.
     */
    public class SelectedMerchantsAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<SelectedMerchants> recommendedMerchantBeanList;

        public SelectedMerchantsAdapter(Context context, List<SelectedMerchants> recommendedMerchantBeanList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.recommendedMerchantBeanList = recommendedMerchantBeanList;
        }

        public void addList(List<SelectedMerchants> list) {
            // Appends in place to the current list, which after a replaceList is the earlier
            // response's list.
            this.recommendedMerchantBeanList.addAll(list);
        }

        public void replaceList(List<SelectedMerchants> list) {
            // Swaps the reference, so later appends go into this new list.
            this.recommendedMerchantBeanList = list;
        }

        @Override
        public int getCount() {
            return recommendedMerchantBeanList.size();
        }

        @Override
        public Object getItem(int positon) {
            return recommendedMerchantBeanList.get(positon);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_selectedmerchants, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Logo path is appended to the image host prefix, with a placeholder drawable shown
            // until it loads.
            Glide.with(getActivity()).load("http://www.mall-images.example" + recommendedMerchantBeanList.get(position).getLogoUrl()).placeholder(R.drawable.edittext_bg).into(viewHolder.iv_logo);
            viewHolder.tv_name.setText("" + recommendedMerchantBeanList.get(position).getMerchantName());
            // Phone numbers are shown with a +86 prefix added.
            viewHolder.tv_phone.setText("+86" + recommendedMerchantBeanList.get(position).getPhone());
            viewHolder.tv_address.setText("" + recommendedMerchantBeanList.get(position).getAddress());
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls.
     */
    public class ViewHolder {
        ImageView iv_logo;
        TextView tv_name, tv_phone, tv_address;
    }

    /**
     * 先禁用全部一级分类的点击
     */
    private void noClick1() {
        // Used both for an empty category list and as the first step before re-enabling the filled
        // slots.
        ll_classify1.setClickable(false);
        ll_classify2.setClickable(false);
        ll_classify3.setClickable(false);
        ll_classify4.setClickable(false);
        ll_classify5.setClickable(false);
    }

    /**
     * 先禁用全部二级标签的点击
     */
    private void noClick2() {
        // Used both for an empty label list and before re-enabling the filled label images.
        iv_classify1.setClickable(false);
        iv_classify2.setClickable(false);
        iv_classify3.setClickable(false);
        iv_classify4.setClickable(false);
    }
}
