/*
 * Shows the user's voucher balance and a paged list of voucher transactions, both fetched from the
 * server. On create, the views are bound, the first page of transactions is requested and the
 * balance is fetched. Swipe-to-refresh goes back to page 1 and replaces the rows, while the list's
 * pull-up asks for the next page and appends it. Both requests read the user id from the
 * "TUSOUSOU" preferences, send a Gson-built JSON "params" value, and use the payload only when the
 * response code is "0000". pageNo is the shared paging state: it is incremented before a load-more
 * request and decremented by stopLoading when that request fails.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackVoucherBean;
import com.garrono.tusousou.bean.BackVoucherListBean;
import com.garrono.tusousou.bean.GoMyOrderListBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.VoucherBalanceBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.view.XListView;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MyVoucherActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Wrapped in a SwingBottomInAnimationAdapter before it reaches the list view, so data changes
     * are signalled on this inner adapter.
     */
    private MyVoucherAdapter myVoucherAdapter;
    private TextView tv_voucher_num;
    private TextView tv_explain_voucher;
    private TextView tv_record_winning;
    /**
     * Starts as the same ArrayList the adapter holds, but each successful response reassigns it to
     * that response's page. After the first load it holds only the latest page, while the adapter
     * keeps the rows it has gathered.
     */
    private List<BackVoucherBean> myVoucherList = new ArrayList();
    /**
     * One-based number of the page that the next searVoucher call sends.
     */
    private int pageNo = 1;
    /**
     * Sent with every request and also used in the last-page test (pageNo * pageSize >= count).
     */
    private int pageSize = 10;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_myVoucher;
    private TextView activity_name;
    private LinearLayout ll_goto_join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_voucher);
        // Registers this activity in the shared PublicWay.activityList.
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initView() {
        this.tv_voucher_num = (TextView) findViewById(R.id.tv_voucher_num);
        this.tv_explain_voucher = (TextView) findViewById(R.id.tv_explain_voucher);
        this.tv_record_winning = (TextView) findViewById(R.id.tv_record_winning);
        this.tv_explain_voucher.setOnClickListener(this);
        this.tv_record_winning.setOnClickListener(this);
        this.mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_record);
        this.mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
        mOnRefreshListrner mrefreshlistrner = new mOnRefreshListrner();
        this.mSwipeRefreshWidget.setOnRefreshListener(mrefreshlistrner);
        this.xlv_myVoucher = (XListView) findViewById(R.id.listview_record);
        // The adapter receives the still-empty myVoucherList object itself, not a copy.
        this.myVoucherAdapter = new MyVoucherAdapter(this, this.myVoucherList);
        SwingBottomInAnimationAdapter animation = new SwingBottomInAnimationAdapter(this.myVoucherAdapter);
        animation.setInitialDelayMillis(500L);
        animation.setAbsListView(this.xlv_myVoucher);
        this.xlv_myVoucher.setAdapter(animation);
        // Pull-up paging is on, but the XListView's own pull-down refresh is off because the
        // SwipeRefreshLayout handles refreshing; this is why mXListViewListener.onRefresh is
        // empty.
        this.xlv_myVoucher.setPullLoadEnable(true);
        this.xlv_myVoucher.setPullRefreshEnable(false);
        this.xlv_myVoucher.setXListViewListener(new mXListViewListener());
        // First page with isAdd false, so the result replaces the adapter's rows.
        searVoucher(false);
        // The spinner is cleared by the list request's callbacks, on success and on every failure
        // path through stopLoading.
        this.mSwipeRefreshWidget.setRefreshing(true);
        // The balance request runs on its own; its callbacks never touch the spinner, the
        // load-more footer or pageNo.
        getVoucherBalance();
    }

    /**
     * Posts pageNo, pageSize and userId with the app key to /user/ticketTurnover. isAdd picks
     * append or replace for the rows, and it decides whether a failure steps pageNo back. Every
     * outcome shows a Snackbar in ll_my_voucher.
     */
    private void searVoucher(final boolean isAdd) {
        // TIMEOUT is a static field, so this value is shared by every KJHttp use rather than
        // belonging to this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A zero cache time is set so each call goes to the server for fresh data.
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        // If no userId is stored, an empty string is sent.
        SharedPreferences my_settings = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = my_settings.getString("userId", "");
        GoMyOrderListBean goMyOrderListBean = new GoMyOrderListBean();
        goMyOrderListBean.setPageNo(this.pageNo);
        goMyOrderListBean.setPageSize(this.pageSize);
        goMyOrderListBean.setUserId(userId);
        final Gson gson = new Gson();
        String jsonInfo = gson.toJson(goMyOrderListBean);
        // Only this request sends the app key; the balance request sends just "params".
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonInfo);
        kjh.post(Constant.getServiceUrl().concat("/user/ticketTurnover"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Escape literal '+' so URL decoding does not turn it into a space
                    String info = URLDecoder.decode(t.replaceAll("\\+", "%2B"), "utf-8");
                    // The envelope is parsed first only to read the code and message. The "data"
                    // payload is parsed separately below, and only on success.
                    BackRespondBean backRespondBean = gson.fromJson(info, BackRespondBean.class);
                    String code_res = backRespondBean.getCode();
                    if (code_res.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            // "data" is read as a JSON string and handed to Gson again, to be
                            // parsed into the page bean with its list, pageNo, pageSize and count.
                            String data = jsonObject.getString("data");
                            BackVoucherListBean backVoucherListBean = (BackVoucherListBean) gson.fromJson(data, BackVoucherListBean.class);
                            MyVoucherActivity.this.myVoucherList = backVoucherListBean.getList();
                            // A null or empty page turns off pull-up loading and shows the
                            // last-page message.
                            if (MyVoucherActivity.this.myVoucherList == null || MyVoucherActivity.this.myVoucherList.size() == 0 || MyVoucherActivity.this.myVoucherList.equals("[]")) {
                                MyVoucherActivity.this.xlv_myVoucher.setPullLoadEnable(false);
                                Snackbar snackbar_show = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar_show.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                                snackbar_show.show();
                            } else if (backVoucherListBean.getPageNo() * backVoucherListBean.getPageSize() >= backVoucherListBean.getCount()) {
                                // All records have been loaded
                                MyVoucherActivity.this.xlv_myVoucher.setPullLoadEnable(false);
                                Snackbar snackbar_show2 = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar_show2.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                                snackbar_show2.show();
                            } else {
                                // More rows remain. For example, with pageNo 2, pageSize 10 and
                                // count 25, 20 < 25, so pull-up stays enabled. With count 20, the
                                // 20 >= 20 test above would have ended paging.
                                Snackbar snackbar_show3 = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "加载成功", Snackbar.LENGTH_SHORT);
                                snackbar_show3.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                                snackbar_show3.show();
                            }
                            // A null list is swapped for an empty one so that addList and
                            // replaceList below always get a non-null list.
                            if (MyVoucherActivity.this.myVoucherList == null) {
                                MyVoucherActivity.this.myVoucherList = new ArrayList();
                            }
                            // Load-more appends to the rows already shown; a first load or refresh
                            // swaps in the new page.
                            if (isAdd) {
                                MyVoucherActivity.this.myVoucherAdapter.addList(MyVoucherActivity.this.myVoucherList);
                            } else {
                                MyVoucherActivity.this.myVoucherAdapter.replaceList(MyVoucherActivity.this.myVoucherList);
                            }
                            MyVoucherActivity.this.myVoucherAdapter.notifyDataSetChanged();
                            // Both indicators are stopped because either the swipe spinner or the
                            // pull-up footer may have started this request.
                            MyVoucherActivity.this.mSwipeRefreshWidget.setRefreshing(false);
                            MyVoucherActivity.this.xlv_myVoucher.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A payload that fails to parse is handled like a network failure, so
                            // a load-more page number is stepped back.
                            stopLoading(isAdd);
                            Snackbar snackbar_err = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                            snackbar_err.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                            snackbar_err.show();
                        }
                    } else {
                        // A code other than "0000" shows the server's own message and undoes the
                        // page advance.
                        stopLoading(isAdd);
                        Snackbar snackbar_show4 = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar_show4.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                        snackbar_show4.show();
                    }
                } catch (Exception e2) {
                    // Covers errors in decoding or parsing the envelope, and a response with no
                    // code, where getCode() gives null and equals throws.
                    e2.printStackTrace();
                    stopLoading(isAdd);
                    Snackbar snackbar_show5 = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar_show5.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                    snackbar_show5.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A transport failure stops both indicators and, for load-more, restores the page
                // number.
                stopLoading(isAdd);
                Snackbar snackbar_show = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar_show.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                snackbar_show.show();
            }
        });
    }

    /**
     * Stops both loading indicators after a failed request. For load-more it undoes the increment
     * made in onLoadMore, so pageNo 3 goes back to 2 and the next pull-up asks for page 3 again.
     */
    private void stopLoading(boolean isAdd) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_myVoucher.stopLoadMore();
        if (isAdd) {
            pageNo--;
        }
    }

    /**
     * Holds the four TextViews of one row. It is stored as the row view's tag so recycled rows
     * skip findViewById.
     */
    public class ViewHolder {
        TextView tv_activity_name;
        TextView tv_activity_num;
        TextView tv_activity_period;
        TextView tv_activity_time;

        public ViewHolder() {
        }
    }

    /**
     * Feeds the transaction rows to the list. Its list reference can be swapped by replaceList or
     * grown by addList.
     */
    public class MyVoucherAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<BackVoucherBean> myVoucherList;

        public MyVoucherAdapter(Context context, List<BackVoucherBean> myVoucherList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.myVoucherList = myVoucherList;
        }

        /**
         * Appends into whichever list object the adapter holds now, changing that object in place.
         */
        public void addList(List<BackVoucherBean> data) {
            this.myVoucherList.addAll(data);
        }

        /**
         * Keeps the given list itself without copying it, so later addList calls grow the list
         * that was passed here.
         */
        public void replaceList(List<BackVoucherBean> data) {
            this.myVoucherList = data;
        }

        @Override
        public int getCount() {
            return this.myVoucherList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.myVoucherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is inflated only when there is no recycled row to reuse; otherwise the cached
            // holder is read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.listview_voucher_item, parent, false);
                viewHolder.tv_activity_name = (TextView) convertView.findViewById(R.id.tv_activity_name);
                viewHolder.tv_activity_num = (TextView) convertView.findViewById(R.id.tv_activity_num);
                viewHolder.tv_activity_time = (TextView) convertView.findViewById(R.id.tv_activity_time);
                viewHolder.tv_activity_period = (TextView) convertView.findViewById(R.id.tv_activity_period);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the turnover type, ticket amount, creation date and turnover detail
            // of the bean at this position.
            viewHolder.tv_activity_name.setText(this.myVoucherList.get(position).getTurnoverType());
            viewHolder.tv_activity_num.setText(this.myVoucherList.get(position).getTicket());
            viewHolder.tv_activity_time.setText(this.myVoucherList.get(position).getCreateDate());
            viewHolder.tv_activity_period.setText(this.myVoucherList.get(position).getTurnoverDetail());
            return convertView;
        }
    }

    /**
     * Posts only the userId to /user/selVoucherBalance and, on code "0000", writes the pointTicket
     * value into tv_voucher_num.
     */
    private void getVoucherBalance() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        SharedPreferences my_settings = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = my_settings.getString("userId", "");
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(userId);
        final Gson gson = new Gson();
        String jsonInfo = gson.toJson(goUserIdBean);
        params.put("params", jsonInfo);
        kjh.post(Constant.getServiceUrl().concat("/user/selVoucherBalance"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    String info = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = (BackRespondBean) gson.fromJson(info, BackRespondBean.class);
                    String code_res = backRespondBean.getCode();
                    if (code_res.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            String data = jsonObject.getString("data");
                            VoucherBalanceBean voucherBalanceBean = (VoucherBalanceBean) gson.fromJson(data, VoucherBalanceBean.class);
                            MyVoucherActivity.this.tv_voucher_num.setText(voucherBalanceBean.getPointTicket());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A code other than "0000" shows the server's message.
                        Snackbar snackbar_show = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar_show.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                        snackbar_show.show();
                    }
                } catch (Exception e2) {
                    // Decoding or envelope errors show a check-your-connection message.
                    e2.printStackTrace();
                    Snackbar snackbar_show2 = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar_show2.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                    snackbar_show2.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A transport failure shows the connection-failed message.
                Snackbar snackbar_show = Snackbar.make(MyVoucherActivity.this.findViewById(R.id.ll_my_voucher), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar_show.getView().setBackgroundColor(ContextCompat.getColor(MyVoucherActivity.this, R.color.snackbarcolor));
                snackbar_show.show();
            }
        });
    }

    /**
     * Swipe-down handler that reloads from the first page.
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        public mOnRefreshListrner() {
        }

        @Override
        public void onRefresh() {
            // Pull-up is turned back on because reaching the last page turned it off.
            MyVoucherActivity.this.xlv_myVoucher.setPullLoadEnable(true);
            // Reset before the request so that page 1 is sent, and isAdd false then replaces the
            // rows.
            MyVoucherActivity.this.pageNo = 1;
            MyVoucherActivity.this.searVoucher(false);
        }
    }

    public class mXListViewListener implements XListView.IXListViewListener {
        public mXListViewListener() {
        }

        /**
         * Never called, since XListView pull-refresh is disabled in initView.
         */
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Hides the swipe spinner so that only the load-more footer shows for this request.
            MyVoucherActivity.this.mSwipeRefreshWidget.setRefreshing(false);
            // The page number is advanced before the request and is stepped back if the request
            // fails.
            MyVoucherActivity.this.pageNo++;
            MyVoucherActivity.this.searVoucher(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the winning-record screen or the voucher explanation screen, depending on which
        // text was tapped. Any other view is ignored.
        switch (view.getId()) {
            case R.id.tv_record_winning:
                Intent intent = new Intent(this, RecordWinningActivity.class);
                startActivity(intent);
                return;
            case R.id.tv_explain_voucher:
                Intent intent2 = new Intent(this, ExplainVoucherActivity.class);
                startActivity(intent2);
                return;
            default:
                return;
        }
    }

    /**
     * Clears the toolbar's built-in title and shows the heading in the separate toolbar_title
     * TextView instead.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("我的点券");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar was called on the line before.
        // This shows the up arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen. Other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
