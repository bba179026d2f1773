/*
 * Shows the signed-in user's paged money-flow records and switches between two record types with
 * the 搜搜 and 余额 tabs. Every load goes through billList, which posts the user ID, type and page to
 * the withdrawals endpoint and then either replaces or appends the adapter's rows; stopLoading
 * rolls back a failed page. The tab listener, the swipe refresh listener and the list's load-more
 * listener share searchType and pageNo. They reset pageNo to 1 before a replacing load and
 * increment it before an appending one. A reply is dropped if the tab changed after its request
 * was sent.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackBillBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.Bill;
import com.garrono.tusousou.bean.GoBillBean;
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
 * Adds itself to PublicWay.activityList on creation, and its menu adds an invoice entry that opens
 * InvoiceActivity.
 */
public class BillActivity extends MyBaseActivity {
    //创建全局成员变量
    private LinearLayout ll_sousou, ll_yue;
    private View v_sousou, v_yue;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_billList;
    private BillListAdapter billListAdapter;
    private List<Bill> billList = new ArrayList<>();
    /**
     * Page number for the next request: starts at 1, is reset to 1 by tab switches and swipe
     * refresh, is incremented by load-more and is decremented again when that load fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Sent as moneyType, and also captured per request so that late replies for the other tab are
     * ignored.
     */
    private int searchType = 2; //1为搜搜；2为余额

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        //将这个activity加到list集合
        PublicWay.activityList.add(this);
        //初始化页面控件
        initToolbar();
        initView();
    }

    //初始化布局
    private void initToolbar() {
        Toolbar tb_bar = (Toolbar) findViewById(R.id.toolbar);
        tb_bar.setTitle("");
        TextView tv_toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        tv_toolbar_title.setText("账单列表");
        tb_bar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(tb_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 初始化视图
     */
    private void initView() {

        ll_sousou = (LinearLayout) findViewById(R.id.ll_sousou);
        ll_yue = (LinearLayout) findViewById(R.id.ll_yue);
        v_sousou = findViewById(R.id.v_sousou);
        v_yue = findViewById(R.id.v_yue);
        //点击事件监听器的实例化
        MyClick mc = new MyClick();
        ll_sousou.setOnClickListener(mc);
        ll_yue.setOnClickListener(mc);

        //初始化刷新控件
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);

        //设置进度动画的颜色
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor,
                R.color.triangle, R.color.maincolor);

        //在手指滑动屏幕的时候刷新动画内容
        mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
        //设置刷新监听事件
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);

        xlv_billList = (XListView) findViewById(R.id.myReFreshListView1);
        billListAdapter = new BillListAdapter(BillActivity.this, billList);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(billListAdapter);
        animationAdapter.setInitialDelayMillis(500);
        animationAdapter.setAbsListView(xlv_billList);
        // The list gets the animating wrapper, while data changes still go through billListAdapter
        // and its notifyDataSetChanged.
        xlv_billList.setAdapter(animationAdapter);
        xlv_billList.setPullLoadEnable(true);
        // Load-more is driven by the XListView footer, and pull-to-refresh is left to the
        // surrounding SwipeRefreshLayout, which is why mXListViewListener.onRefresh is empty.
        xlv_billList.setPullRefreshEnable(false);
        xlv_billList.setXListViewListener(new mXListViewListener());

        // The first load uses the default type 2 and page 1 and replaces the empty list; the
        // spinner turned on here is turned off by the success path or by stopLoading.
        billList(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }

    //动态加载数据
    private void billList(final boolean isAdd) {
        // TIMEOUT is a static field, so this 8000 value applies to every HttpConfig, not only this
        // request's config.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoBillBean goBillBean = new GoBillBean();
        SharedPreferences share = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goBillBean.setUserId(share.getString("userId", "")); //用户ID
        goBillBean.setUserType(1);

        goBillBean.setMoneyType(searchType);  //1搜搜  2余额
        // Snapshot of the type this request asks for; both callbacks compare it with searchType to
        // discard a reply that arrives after the user switched tabs.
        final int requestType = searchType;
        goBillBean.setPageSize(pageSize);     //每页记录数
        goBillBean.setPageNo(pageNo);         //页码
        final Gson gson = new Gson();
        String jsonGoBillBean = gson.toJson(goBillBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonGoBillBean);
        kjh.post(Constant.getServiceUrl() + "/user/withdrawals", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (requestType != searchType) {
                    return;
                }
                try {
                    // Escapes literal plus signs as %2B before URL-decoding, because URLDecoder
                    // would otherwise turn every '+' in the body into a space.
                    String json = t.replaceAll("\\+", "%2B");
                    String data = URLDecoder.decode(json, "utf-8");
                    // The body is parsed twice: first only for code and msg, then through
                    // JSONObject to pull out the "data" object and map it to BackBillBean.
                    BackRespondBean backRespondBean = gson.fromJson(data, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        /*加载成功*/
                        try {
                            JSONObject jobject = new JSONObject(data);
                            BackBillBean backBillBean = gson.fromJson(jobject.getString("data"), BackBillBean.class);
                            // The activity field now points to this page's records; the adapter
                            // keeps its own reference, set at construction or by replaceList.
                            billList = backBillBean.getFlowRecord();
                            // A missing flowRecord becomes an empty list, so the size check below
                            // takes the last-page branch instead of failing.
                            if (billList == null) {
                                billList = new ArrayList<>();
                            }
                            if (billList != null && billList.size() != 0 && !billList.equals("[]")) {
                                // It is the last page when the pages fetched so far cover the
                                // total count. For example, pageNo 3 × pageSize 10 = 30 ≥ count 25
                                // disables load-more, while pageNo 2 gives 20 < 25 and keeps it
                                // on.
                                if ((backBillBean.getPageNo() * backBillBean.getPageSize()) >= backBillBean.getCount()) {
                                    xlv_billList.setPullLoadEnable(false);   //禁用上拉加载
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "加载成功", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            } else {
                                // An empty page also counts as the end and turns load-more off.
                                xlv_billList.setPullLoadEnable(false);   //禁用上拉加载
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                            // Load-more appends the new page to the rows already shown; every
                            // other load swaps in the new list, dropping rows from the previous
                            // tab or refresh.
                            if (isAdd) {
                                billListAdapter.addList(billList);
                            } else {
                                billListAdapter.replaceList(billList);
                            }
                            billListAdapter.notifyDataSetChanged();  // 刷新列表
                            // Both spinners stop but pageNo stays as sent, so the next load-more
                            // asks for the following page.
                            mSwipeRefreshWidget.setRefreshing(false);
                            xlv_billList.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "加载失败", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            stopLoading(isAdd);
                        }
                    } else {
                        // A code other than 0000 shows the server's own msg text.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        stopLoading(isAdd);
                    }
                } catch (Exception e) {
                    // Any other failure, such as a decode or parse error on the whole body, is
                    // reported as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    stopLoading(isAdd);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The same stale-tab check as in onSuccess; a discarded reply leaves the spinners
                // as they are.
                if (requestType != searchType) {
                    return;
                }
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                snackbar.show();
                stopLoading(isAdd);
            }
        });
    }

    /**
     * Stops both loading indicators after an unsuccessful request. For a load-more it also undoes
     * the increment made in onLoadMore, so a failed page 3 sets pageNo back to 2 and the next pull
     * asks for 3 again.
     */
    private void stopLoading(boolean isAdd) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_billList.stopLoadMore();
        if (isAdd) {
            pageNo--;
        }
    }

    /**
     * 流水列表适配器
     */
    public class BillListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        /**
         * Rows shown: starts as the activity's initial list object, grows through addList and is
         * swapped out by replaceList.
         */
        List<Bill> billList;

        public BillListAdapter(Context context, List<Bill> billList) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.billList = billList;
        }

        /**
         * Appends in place to whichever list the adapter holds now; the caller must then call
         * notifyDataSetChanged.
         */
        public void addList(List<Bill> list) {
            billList.addAll(list);
        }

        public void replaceList(List<Bill> billList) {
            this.billList = billList;
        }

        @Override
        public int getCount() {
            return billList.size();
        }

        @Override
        public Object getItem(int position) {
            return billList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID, since the records supply no IDs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row view is inflated only when there is none to recycle; its ViewHolder is kept in
            // the view tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.listview_item_bill, parent, false);
                //初始化ViewHoldr
                holder = new ViewHolder();
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.currency = (ImageView) convertView.findViewById(R.id.currency);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The + "" turns any value into text, so a null value shows as the word null.
            holder.tv_content.setText(billList.get(position).getTurnoverType() + "");
            holder.tv_time.setText(billList.get(position).getCreateTime());
            holder.tv_money.setText(billList.get(position).getWithdrawMoney() + "");
            // Every row shows the same bundled RMB icon, loaded through Glide.
            Glide.with(BillActivity.this).load(R.mipmap.iconrmb).into(holder.currency);
            return convertView;
        }
    }

    /**
     * Holds the four views of one bill row, filled once for each inflated view.
     */
    public class ViewHolder {
        TextView tv_content, tv_time, tv_money;
        ImageView currency;
    }

    /**
     * 点击事件类
     */
    public class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both tabs take the same steps with a different type: show their own underline view
            // and hide the other, reset to page 1, reload with replacement, and re-enable
            // load-more that an earlier last page may have turned off.
            switch (v.getId()) {
                case R.id.ll_sousou:  //搜索记录
                    v_sousou.setVisibility(View.VISIBLE);
                    v_yue.setVisibility(View.INVISIBLE);
                    searchType = 1;
                    pageNo = 1;
                    billList(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_billList.setPullLoadEnable(true);
                    break;
                case R.id.ll_yue:
                    v_yue.setVisibility(View.VISIBLE);
                    v_sousou.setVisibility(View.INVISIBLE);
                    searchType = 2;
                    pageNo = 1;
                    billList(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_billList.setPullLoadEnable(true);
                    break;
            }
        }
    }

    /**
     * 刷新监听事件类
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Re-enabled because reaching the last page turns load-more off; the reload then
            // starts again from page 1 and replaces the rows.
            xlv_billList.setPullLoadEnable(true);
            pageNo = 1;
            //获取服务器数据
            billList(false);
        }
    }

    /**
     * 累加页数加载更多事件
     */
    public class mXListViewListener implements XListView.IXListViewListener {
        /**
         * Empty because the XListView's own pull-to-refresh is disabled in initView.
         */
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Hides the swipe spinner so only the footer shows progress, then advances to the next
            // page before requesting it.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo++;
            billList(true);
        }
    }

    //动态创建菜单栏
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ID 100 is matched in onOptionsItemSelected to open InvoiceActivity, and
        // SHOW_AS_ACTION_ALWAYS keeps the label on the toolbar.
        menu.add(0, 100, 0, "开发票").setTitle("开发票").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    //对菜单栏的监听
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to the superclass call, whose result is returned.
        switch (item.getItemId()) {
            case 100: //开发票的监听activity
                startActivity(new Intent(BillActivity.this, InvoiceActivity.class));
                break;
            // The up arrow enabled in initToolbar arrives as android.R.id.home and closes the
            // screen.
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);

    }

}
