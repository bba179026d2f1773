/*
 * Shows one category of user messages as a paged list fetched from the server page by page.
 * onCreate reads the message type from the intent; this type sets the toolbar title and is sent
 * with each request. initView wires a SwipeRefreshLayout for reloading page one and the XListView
 * footer for appending the next page, then starts the first load. Both paths go through
 * messageList, which posts the user id, type, pageNo and pageSize, decodes the reply, and then
 * replaces or appends to the adapter's rows. pageNo is shared state: load-more raises it before
 * the request, and stopLoading lowers it again when an appended load fails.
 */
package com.garrono.tusousou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackMessageListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoMessageListBean;
import com.garrono.tusousou.bean.MessageList;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.view.XListView;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MessageListActivity extends MyBaseActivity {

    /**
     * Holds the most recent page returned by the server, not the whole displayed list; after a
     * load-more the adapter keeps the earlier rows while this field is reassigned to the new page
     * only.
     */
    private List<MessageList> messageList = new ArrayList<MessageList>();
    private MessageAdapter messageAdapter;
    private XListView xlv_message;
    /**
     * 1-based page index sent to the server; reset to 1 on swipe refresh, incremented before each
     * load-more and decremented by stopLoading if that load fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Defaults to 1 when the intent carries no messageType; 1 and 2 get their own titles and any
     * other value shows the system-notice title.
     */
    private int messageType = 1;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        //添加Activity到堆栈
        PublicWay.activityList.add(this);
        messageType = getIntent().getIntExtra("messageType", 1);

        // initToolbar must run after messageType is read, since the title depends on it.
        initToolbar();
        initView();
    }

    private void initView() {
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle,
                R.color.maincolor, R.color.triangle, R.color.maincolor);
        mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);
        xlv_message = (XListView) findViewById(R.id.myReFreshListView1);
        messageAdapter = new MessageAdapter(MessageListActivity.this, messageList);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new
                SwingBottomInAnimationAdapter(messageAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(xlv_message);
        // The XListView is given the animation wrapper, not messageAdapter itself;
        // notifyDataSetChanged is still called on messageAdapter after each load.
        xlv_message.setAdapter(swingBottomInAnimationAdapter);
        xlv_message.setPullLoadEnable(true);
        // Pull-down refresh is handled by the SwipeRefreshLayout, so the XListView only serves
        // load-more at the footer, which is why mXListViewListener.onRefresh is empty.
        xlv_message.setPullRefreshEnable(false);
        mXListViewListener mXListViewListener = new mXListViewListener();
        xlv_message.setXListViewListener(mXListViewListener);
        xlv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
                // The item is read through the parent rather than the messageList field, because
                // that field may hold only the last fetched page while the list shows all appended
                // rows.
                intent.putExtra("messageId", ((MessageList) parent.getItemAtPosition(position)).getId());
                startActivity(intent);
            }
        });
        // The request is asynchronous, so turning the spinner on after starting it still shows it
        // until a callback clears it.
        messageList(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }

    /**
     * b is true for a load-more, which appends the returned rows and lets failures roll back
     * pageNo; false reloads and replaces the rows. Every outcome stops both the swipe spinner and
     * the footer loader and shows a Snackbar.
     */
    private void messageList(final boolean b) {
        // TIMEOUT is a static field, so this 8000 ms value applies to all KJHttp requests made
        // afterwards, not only this one.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoMessageListBean goMessageListBean = new GoMessageListBean();
        // The user id comes from the TUSOUSOU shared preferences and is an empty string when none
        // has been stored.
        goMessageListBean.setUserId(getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE).getString("userId", ""));
        goMessageListBean.setMssType(messageType + "");
        goMessageListBean.setPageNo(pageNo);
        goMessageListBean.setPageSize(pageSize);
        Gson gson = new Gson();
        final String goMessageListBeanJSON = gson.toJson(goMessageListBean);
        params.put("appkey", Constant.getAppKey());
        // The request bean travels as a JSON string in the params form field, alongside the app
        // key.
        params.put("params", goMessageListBeanJSON);
        kjh.post(Constant.getServiceUrl().concat("/user/messageList"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    String iStr = t;
                    // URLDecoder throws on a percent sign not followed by two hex digits, so each
                    // lone % is first escaped as %25; for example "50%off" becomes "50%25off" and
                    // decodes back to "50%off", while valid escapes decode normally. URLDecoder
                    // also turns each + into a space.
                    Pattern p = Pattern.compile("%(?![0-9a-fA-F]{2})");
                    Matcher m = p.matcher(iStr);
                    iStr = m.replaceAll("%25");
                    String result = URLDecoder.decode(iStr, "utf-8");
                    Gson gson = new Gson();
                    // Only the code and msg envelope is read first; the data payload is parsed
                    // separately once the code is 0000.
                    BackRespondBean myBackRespondBean = gson.fromJson(result, BackRespondBean.class);
                    if (myBackRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            BackMessageListBean backMessageListBean = gson.fromJson(jsonObject.getString("data"), BackMessageListBean.class);
                            messageList = backMessageListBean.getMessageList();
                            if (messageList != null && messageList.size() != 0 && !messageList.equals("[]")) {
                                // Last-page test: page 3 of size 10 with a count of 25 gives 30 >=
                                // 25, so load-more is switched off; page 2 gives 20 < 25 and the
                                // success message is shown instead.
                                if (backMessageListBean.getPageNo() * backMessageListBean.getPageSize() >= backMessageListBean.getCount()) {
                                    xlv_message.setPullLoadEnable(false);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }else {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), "加载成功", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            } else {
                                // An empty or missing page also ends paging; pageNo is left
                                // unchanged in this branch.
                                xlv_message.setPullLoadEnable(false);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                            // A null list is swapped for an empty one so the adapter calls below
                            // never receive null.
                            if (messageList == null) {
                                messageList = new ArrayList<MessageList>();
                            }
                            // Appending adds the page to the adapter's own list; replacing makes
                            // the adapter hold this page list object itself.
                            if (b) {
                                messageAdapter.addList(messageList);
                            } else {
                                messageAdapter.replaceList(messageList);
                            }
                            messageAdapter.notifyDataSetChanged();
                            mSwipeRefreshWidget.setRefreshing(false);
                            xlv_message.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopLoading(b);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), "加载失败", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        stopLoading(b);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), myBackRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopLoading(b);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures also roll back pageNo for a load-more, so the next footer
                // pull requests the same page again.
                stopLoading(b);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_message_list), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MessageListActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Called on every failure path; the decrement undoes the pageNo++ from onLoadMore so a failed
     * page is not skipped.
     */
    private void stopLoading(boolean b) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_message.stopLoadMore();
        if (b) {
            pageNo--;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        if(messageType == 1) {
            toolbar_title.setText("订单通知");
        }else if(messageType == 2){
            toolbar_title.setText("公告通知");
        }else {
            toolbar_title.setText("系统通知");
        }
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                MessageListActivity.this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapter over the rows currently displayed; it starts on the activity's empty list, later
     * holds whatever list replaceList last gave it, and grows through addList.
     */
    public class MessageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        List<MessageList> messageList;

        public MessageAdapter(Context context, List<MessageList> messageList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.messageList = messageList;
        }

        public void addList(List<MessageList> cmtList) {
            messageList.addAll(cmtList);
        }

        public void replaceList(List<MessageList> cmtList) {
            // Keeps the given reference rather than copying, so later addList calls append into
            // that same list object.
            this.messageList = cmtList;
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        public class ViewHolder {
            TextView tv_title;
            TextView tv_time;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Recycled rows reuse the ViewHolder stored as the view tag, avoiding repeated
            // findViewById calls; new rows inflate the layout and attach a fresh holder.
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_item_messagelist, parent, false);
                vh = new ViewHolder();
                vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(vh);
            }

            // Concatenating with an empty string turns the title and push time into text whatever
            // their type.
            vh.tv_title.setText("" + messageList.get(position).getTitle());
            vh.tv_time.setText("" + messageList.get(position).getPushTime());
            return convertView;
        }
    }

    public class mOnRefreshListrner implements
            SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Re-enables load-more, which the last-page check may have switched off, then reloads
            // from page one, replacing all rows.
            xlv_message.setPullLoadEnable(true);
            pageNo = 1;
            messageList(false);

        }
    }

    public class mXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Clears the swipe spinner so only the footer shows progress, then requests the next
            // page in append mode.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo++;
            messageList(true);

        }

    }
}
