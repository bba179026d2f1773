/*
 * Shows a web page under a toolbar. onCreate adds the screen to PublicWay.activityList, builds the
 * toolbar from title(), and loads url() into a WebView with JavaScript enabled. Subclasses
 * override title() and url() to show other pages taken from other intent extras. Nothing is loaded
 * when url() gives null or an empty string.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.utils.PublicWay;

/**
 * Shows the page behind the start-up advertisement, at the "url" extra.
 */
public class AdvertisementDetailActivity extends MyBaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_detail);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(title());
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        // The view is kept in a field, so it stays reachable after initView returns.
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        String url = url();
        // A missing or empty address leaves the WebView blank instead of calling loadUrl with it.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** The title shown in the toolbar. */
    protected String title() {
        return "广告详情";
    }

    /** The address of the page shown. */
    protected String url() {
        // getStringExtra gives null when the launching intent has no "url" extra. initView checks
        // for that before loading.
        return getIntent().getStringExtra("url");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this page.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
