package com.garrono.tusousou.activity;

import android.text.TextUtils;

/**
 * Shows the page of a home carousel picture: the "OutLink" extra under the "Title" extra.
 */
public class BannerHuodongActivity extends AdvertisementDetailActivity {

    @Override
    protected String title() {
        String title = getIntent().getStringExtra("Title");
        return TextUtils.isEmpty(title) ? "活动详情" : title;
    }

    @Override
    protected String url() {
        return getIntent().getStringExtra("OutLink");
    }
}
