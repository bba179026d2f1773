/*
 * Shows a fixed invitation page. onCreate adds the screen to PublicWay.activityList, sets a
 * toolbar with an up arrow, and fills two text views. The code comes from the preferences and the
 * rule from the launching intent. Both are read once at creation, so a change made later shows
 * only when the page is opened again.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.utils.PublicWay;

/**
 * Shows the user's invitation code, kept in TUSOUSOU "invitationCode" at login, and the reward
 * rule passed in the "largessRule" extra.
 */
public class InvitingFriendsActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviting_friends);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("邀请好友");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        TextView tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        TextView tv_rule = (TextView) findViewById(R.id.tv_rule);
        // Shows empty text when no invitation code is stored.
        tv_invitation_code.setText(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("invitationCode", ""));
        String largessRule = getIntent().getStringExtra("largessRule");
        // Without the extra, the rule view keeps whatever text the layout gives it instead of
        // being blanked.
        if (!TextUtils.isEmpty(largessRule)) {
            tv_rule.setText(largessRule);
        }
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
