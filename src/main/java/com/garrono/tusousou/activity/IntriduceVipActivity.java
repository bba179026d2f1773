package com.garrono.tusousou.activity;

import android.text.TextUtils;

/**
 * Shows the page at the "visitUrl" extra under the "title" extra (membership and activity pages).
 */
public class IntriduceVipActivity extends AdvertisementDetailActivity {

    @Override
    protected String title() {
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? "活动详情" : title;
    }

    @Override
    protected String url() {
        return getIntent().getStringExtra("visitUrl");
    }
}
