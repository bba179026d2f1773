/*
 * Shows the signed-in user's invitation list as a paged list, with pull-to-refresh for page one
 * and load-more for later pages. initView builds the widgets and starts the first request, and the
 * two refresh listeners move pageNo and call invitingList, which posts to the server. On success,
 * the response is decoded and parsed, then either replaces or extends the adapter's rows; on any
 * failure, stopLoading hides the spinners and rolls back a load-more page. The current page number
 * is held in pageNo, and the other members read and change it in that order.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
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
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackInvitingListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoInvitingListBean;
import com.garrono.tusousou.bean.InvitingList;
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

public class InvitingListActivity extends MyBaseActivity {
    /**
     * Page number the next request asks for; starts at 1, is reset to 1 by swipe refresh, raised
     * by load-more, and lowered again by stopLoading when a load-more request fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_inviting;
    /**
     * Starts out as the same list object handed to the adapter; invitingList later reassigns it to
     * each response page.
     */
    private List<InvitingList> invitingList = new ArrayList<>();
    private InvitingAdapter invitingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviting_list);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initView() {
        // The SwipeRefreshLayout handles refresh of page one; the XListView below only handles
        // loading further pages.
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
        mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);

        xlv_inviting = (XListView) findViewById(R.id.myReFreshListView1);
        // The adapter is wrapped in SwingBottomInAnimationAdapter with a 500 ms initial delay.
        // setAbsListView gives that wrapper the list it animates.
        invitingAdapter = new InvitingAdapter(InvitingListActivity.this, invitingList);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(invitingAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(xlv_inviting);
        xlv_inviting.setAdapter(swingBottomInAnimationAdapter);
        xlv_inviting.setPullLoadEnable(true);
        // Pull refresh is off here so that it does not compete with the swipe layout; pull load
        // stays on for paging.
        xlv_inviting.setPullRefreshEnable(false);
        xlv_inviting.setXListViewListener(new mXListViewListener());

        invitingList(false);
        // The spinner is shown for the first request; success or stopLoading turns it off.
        mSwipeRefreshWidget.setRefreshing(true);
    }

    /**
     * isAdd true means append the result as the next page (load-more); false means replace the
     * rows (first load or refresh). The flag is captured by the callback, so the result and the
     * rollback match the kind of request that started it.
     */
    private void invitingList(final boolean isAdd) {
        // TIMEOUT is a static field, so the value set here is not limited to this request's
        // config.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; //  不进行 http 缓存
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoInvitingListBean bean = new GoInvitingListBean();
        // The user id comes from the "TUSOUSOU" preferences; it is sent as an empty string when
        // none is stored.
        bean.setUserId(this.getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        bean.setPageNo(pageNo);
        bean.setPageSize(pageSize);
        Gson gson = new Gson();
        String json = gson.toJson(bean);

        // The body is two form fields: the app key and the request bean serialized to JSON under
        // "params".
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        kjh.post(Constant.getServiceUrl().concat("/user/invitationList"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // A '%' that is not followed by two hex digits becomes "%25", so URLDecoder
                    // does not throw on a stray percent sign; for example, "50%" turns into
                    // "50%25" and decodes back to "50%".
                    String value = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String s = URLDecoder.decode(value, "utf-8");
                    BackRespondBean bean = gson.fromJson(s, BackRespondBean.class);
                    // Only code "0000" counts as success; any other code shows the server's msg
                    // text instead.
                    if (bean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The "data" member is re-read as a string through JSONObject and
                            // parsed on its own into the page bean, which carries the rows,
                            // pageNo, pageSize and count.
                            BackInvitingListBean backInvitingListBean = gson.fromJson(jsonObject.getString("data"), BackInvitingListBean.class);
                            invitingList = backInvitingListBean.getInvitingList();
                            if (null != invitingList && invitingList.size() != 0 && !invitingList.equals("[]")) {
                                // This is the last page once the pages seen so far cover the
                                // total. For example, page 3 of size 10 against count 25 gives 30
                                // >= 25, so load-more is switched off and "already the last page"
                                // is shown.
                                if (backInvitingListBean.getPageNo() * backInvitingListBean.getPageSize() >= backInvitingListBean.getCount()) {
                                    xlv_inviting.setPullLoadEnable(false);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), "加载成功", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            } else {
                                // An empty or missing page is treated as the end, and load-more is
                                // switched off too.
                                xlv_inviting.setPullLoadEnable(false);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                            // A null page becomes an empty list, so the adapter's add or replace
                            // step never gets null.
                            if (null == invitingList) {
                                invitingList = new ArrayList<>();
                            }
                            if (isAdd) {
                                invitingAdapter.addList(invitingList);
                            } else {
                                invitingAdapter.replaceList(invitingList);
                            }
                            // After the rows change, the adapter is notified and both the swipe
                            // spinner and the load-more footer are stopped.
                            invitingAdapter.notifyDataSetChanged();
                            mSwipeRefreshWidget.setRefreshing(false);
                            xlv_inviting.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopLoading(isAdd);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        stopLoading(isAdd);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), bean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading(isAdd);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A transport failure goes through stopLoading, like every other failure branch,
                // so the indicators stop and a failed load-more page can be retried.
                stopLoading(isAdd);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_inviting_list), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Stops both loading indicators. For a load-more request, it also undoes the increment from
     * onLoadMore; for example, pageNo goes 2 → 3 on load-more, then back to 2 on failure, so the
     * next attempt asks for page 3 again.
     */
    private void stopLoading(boolean isAdd) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_inviting.stopLoadMore();
        if (isAdd) {
            pageNo--;
        }
    }

    /**
     * Swipe refresh turns load-more back on, because the last page may have turned it off. It then
     * starts over at page 1 in replace mode.
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            xlv_inviting.setPullLoadEnable(true);
            pageNo = 1;
            invitingList(false);
        }
    }

    public class mXListViewListener implements XListView.IXListViewListener {

        /**
         * Left empty because pull refresh is disabled on the XListView.
         */
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // The swipe spinner is cleared so only the load-more footer shows while the next page
            // is fetched.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo++;
            invitingList(true);
        }
    }

    /**
     * Renders the rows from the list it currently holds; the caller must call notifyDataSetChanged
     * after addList or replaceList.
     */
    public class InvitingAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<InvitingList> invitingList;

        public InvitingAdapter(Context context, List<InvitingList> invitingList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.invitingList = invitingList;
        }

        /**
         * act:添加新数据
         */
        public void addList(List<InvitingList> invitingList) {
            // Appends into whatever list object the adapter holds at that moment.
            this.invitingList.addAll(invitingList);
        }

        public void replaceList(List<InvitingList> invitingList) {
            // Swaps the reference, so later addList calls append into this new list.
            this.invitingList = invitingList;
        }

        @Override
        public int getCount() {
            return invitingList.size();
        }

        @Override
        public Object getItem(int position) {
            return invitingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up once per row; recycled rows get their holder back
            // from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_invitinglist, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // An empty user name falls back to the fixed label "invited friend".
            viewHolder.tv_name.setText(invitingList.get(position).getUser().getName().equals("") ? "已邀请好友" : invitingList.get(position).getUser().getName());

            // The phone is masked by keeping the first three characters and everything from index
            // 7; for example, "13812345678" becomes "138****5678".
            viewHolder.tv_phone.setText(invitingList.get(position).getPhone().substring(0, 3) + "****" + invitingList.get(position).getPhone().substring(7, invitingList.get(position).getPhone().length()));
            viewHolder.tv_time.setText(invitingList.get(position).getCreateDate() + "");
            return convertView;
        }

        public class ViewHolder {
            TextView tv_name;
            TextView tv_phone;
            TextView tv_time;
        }

    }

    /**
     * The toolbar's own title is cleared so that the centered toolbar_title text is shown instead;
     * the up arrow is enabled here and handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("已邀请好友");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
