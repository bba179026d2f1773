/*
 * Shows two merchant images in full size. Both server-relative paths arrive in the single intent
 * extra "picture", separated by ';'. Each path is prefixed with the server host and loaded by
 * Glide into its own ImageView, with a placeholder drawable shown while loading.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;

/**
 * 用于查看商家照片大图
 * */
public class ShopEnvironmentActivity extends MyBaseActivity {

    private ImageView iv_licence;
    private ImageView iv_personlicence;
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_environment);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("店铺环境");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        iv_licence = (ImageView)findViewById(R.id.iv_licence);
        iv_personlicence = (ImageView)findViewById(R.id.iv_personlicence);
        // "picture" holds two image paths separated by ';'
        String picture0 = getIntent().getStringExtra("picture").substring(0,getIntent().getStringExtra("picture").indexOf(";"));
        String picture1 = getIntent().getStringExtra("picture").substring(getIntent().getStringExtra("picture").indexOf(";")+1,getIntent().getStringExtra("picture").length());
        // The path is appended straight to the host string, so it is expected to start with "/"
        // relative to that host.
        Glide.with(this)
                .load("http://www.app-service.example" + picture0)
                .placeholder(R.drawable.edittext_bg)
                .into(iv_licence);
        Glide.with(this)
                .load("http://www.app-service.example" + picture1)
                .placeholder(R.drawable.edittext_bg)
                .into(iv_personlicence);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the call still passes on to the default handling
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
