package com.garrono.tusousou.activity;

import com.garrono.tusousou.R;

/**
 * A page of text with the voucher rules (opened from the voucher screen).
 */
public class ExplainVoucherActivity extends AboutUsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_explain_voucher;
    }

    @Override
    protected String title() {
        return "点券说明";
    }
}
