package com.garrono.tusousou.activity;

import com.garrono.tusousou.R;

/**
 * A page of text with the coupon rules (opened from the coupon list menu).
 */
public class OnsaleUseExplainActivity extends AboutUsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_onsale_use_explain;
    }

    @Override
    protected String title() {
        return "使用说明";
    }
}
