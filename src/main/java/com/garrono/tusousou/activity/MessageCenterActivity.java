package com.garrono.tusousou.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.utils.PublicWay;

/**
 * Lists three message categories (dingdan, gonggao, xitong), each opening MessageListActivity with
 * its own messageType. A row shows its "light" icon while its unread flag in the "TUSOUSOU"
 * preferences is true.
 */
public class MessageCenterActivity extends MyBaseActivity {

    private TextView tv_dingdan, tv_gonggao, tv_xitong;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, not only in onCreate, so a flag cleared by a click here, or
        // set while this screen was away, shows when the user returns. A missing key reads as
        // false, giving the dark icon.
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_dingdan", false)) {
            tv_dingdan.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.notice_dingdan_light), null, ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.arrow_right_grey), null);
        } else {
            tv_dingdan.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.notice_dingdan_dark), null, ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.arrow_right_grey), null);
        }
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_gonggao", false)) {
            tv_gonggao.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.notice_gonggao_light), null, ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.arrow_right_grey), null);
        } else {
            tv_gonggao.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.notice_gonggao_dark), null, ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.arrow_right_grey), null);
        }
        if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getBoolean("ts_xitong", false)) {
            tv_xitong.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.notice_xitong_light), null, ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.arrow_right_grey), null);
        } else {
            tv_xitong.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.notice_xitong_dark), null, ContextCompat.getDrawable(MessageCenterActivity.this, R.mipmap.arrow_right_grey), null);
        }
    }

    private void initView() {
        // One editor is kept for the whole activity; each click stages its flag change on it and
        // writes it with the single commit in onClick.
        editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
        tv_dingdan = (TextView) findViewById(R.id.tv_dingdan);
        tv_gonggao = (TextView) findViewById(R.id.tv_gonggao);
        tv_xitong = (TextView) findViewById(R.id.tv_xitong);
        MyClick myClick=new MyClick();
        tv_dingdan.setOnClickListener(myClick);
        tv_gonggao.setOnClickListener(myClick);
        tv_xitong.setOnClickListener(myClick);
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("消息中心");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 设置返回键可用
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // After finish() the switch falls through to super, so the call still returns the base
            // class result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by all three rows; the view id picks the messageType (1 dingdan, 2 gonggao, 3 xitong)
     * and the matching preference keys.
     */
    private class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(MessageCenterActivity.this, MessageListActivity.class);
            // An unmatched id still starts MessageListActivity, with no messageType extra and no
            // flag cleared.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            switch (v.getId()) {
                case R.id.tv_dingdan:
                    intent.putExtra("messageType",1);
                    editor.putBoolean("ts_dingdan", false);
                    // Cancels the notification whose id was stored under ts_dingdanId, both
                    // through the system service and through JPush. With no stored id, id 0 is
                    // used.
                    notificationManager.cancel(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("ts_dingdanId",0));
                    JPushInterface.clearNotificationById(MessageCenterActivity.this,getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("ts_dingdanId",0));
                    break;
                case R.id.tv_gonggao:
                    intent.putExtra("messageType",2);
                    editor.putBoolean("ts_gonggao", false);
                    notificationManager.cancel(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("ts_gonggaoId",0));
                    JPushInterface.clearNotificationById(MessageCenterActivity.this,getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("ts_gonggaoId",0));

                    break;
                case R.id.tv_xitong:
                    intent.putExtra("messageType",3);
                    editor.putBoolean("ts_xitong", false);
                    notificationManager.cancel(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("ts_xitongId",0));
                    JPushInterface.clearNotificationById(MessageCenterActivity.this,getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("ts_xitongId",0));
                    break;
            }
            // commit() writes synchronously, so the cleared flag is already saved when onResume
            // reads it after returning from the list.
            editor.commit();
            startActivity(intent);
        }
    }
}
