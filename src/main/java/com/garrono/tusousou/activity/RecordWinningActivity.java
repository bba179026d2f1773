/*
 * Fetches the signed-in user's winning records once in onCreate and lists them. winningRecord
 * posts the stored user id, decodes the reply and refills recordList, the single list that
 * RecordAdapter reads from. After each refill the adapter is notified, and the empty-state text is
 * shown or hidden by the list's size. Server errors show the server's msg in a snackbar; network
 * and parse failures show fixed messages.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackWinningRecordBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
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
 * Lists the signed-in user's lottery wins from /user/winningRecord.
 */
public class RecordWinningActivity extends MyBaseActivity {

    /**
     * Shown only when a successful reply leaves recordList empty; a failed request leaves it as it
     * was.
     */
    private TextView tv_empty;
    /**
     * Shared by the request callback and RecordAdapter; it is refilled in place and never
     * replaced, so the adapter always reads the same object.
     */
    private List<BackWinningRecordBean.WinningRecord> recordList = new ArrayList<>();
    private RecordAdapter adapter;
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_winning);
        PublicWay.activityList.add(this);
        initToolbar();
        ListView lv_record = (ListView) findViewById(R.id.lv_record);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        adapter = new RecordAdapter();
        // The adapter is attached before the request, so the list starts empty and fills when the
        // reply arrives.
        lv_record.setAdapter(adapter);
        winningRecord();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("中奖记录");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // 中奖记录接口
    private void winningRecord() {
        // A new dialog is made for each request and kept in a field so the callbacks can dismiss
        // it; touching outside does not close it.
        shapeLoadingDialog = new ShapeLoadingDialog(RecordWinningActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // A static field, so this sets the timeout for every user of HttpConfig in the process.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // The user id comes from the "TUSOUSOU" preferences; when no id is stored, the default ""
        // is sent as it is.
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        params.put("appkey", Constant.getAppKey());
        params.put("params", gson.toJson(goUserIdBean));
        kjh.post(Constant.getServiceUrl().concat("/user/winningRecord"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Same escaping as before decoding: each '%' without two hex digits after it
                    // becomes "%25", so "10%" decodes back to "10%" instead of making URLDecoder
                    // throw.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // Only code "0000" is success; other codes show the server's msg and keep the
                    // old rows.
                    if (backRespondBean.getCode().equals("0000")) {
                        JSONObject jsonObject = new JSONObject(t);
                        BackWinningRecordBean backWinningRecordBean = gson.fromJson(jsonObject.getString("data"), BackWinningRecordBean.class);
                        // Cleared before adding so a repeated reply replaces the rows instead of
                        // appending to them; a null list from the server leaves zero rows and
                        // shows tv_empty.
                        recordList.clear();
                        if (backWinningRecordBean.getList() != null) {
                            recordList.addAll(backWinningRecordBean.getList());
                        }
                        // Notified after the list changes so the ListView reads getCount and
                        // getView again.
                        adapter.notifyDataSetChanged();
                        tv_empty.setVisibility(recordList.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        showSnackbar(backRespondBean.getMsg());
                    }
                } catch (Exception e) {
                    // Decode, JSON and missing-field failures all show the network message.
                    e.printStackTrace();
                    showSnackbar("请检查您的网络连接！");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                showSnackbar("网络连接失败，请稍后再试");
            }
        });
    }

    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_record_winning), msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RecordWinningActivity.this, R.color.snackbarcolor));
        snackbar.show();
    }

    /**
     * Reads recordList directly, and each row's position doubles as its item id.
     */
    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when no recycled one is passed in; its two TextViews are
            // kept in a ViewHolder tag so later reuse skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(RecordWinningActivity.this).inflate(R.layout.listview_item_record_winning, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_prize_name = (TextView) convertView.findViewById(R.id.tv_prize_name);
                viewHolder.tv_win_time = (TextView) convertView.findViewById(R.id.tv_win_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Concatenating with "" turns whatever type the getter returns into a String, so
            // setText treats it as text.
            viewHolder.tv_prize_name.setText("" + recordList.get(position).getPrizeName());
            viewHolder.tv_win_time.setText("" + recordList.get(position).getWinTime());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_prize_name, tv_win_time;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it closes this screen; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
