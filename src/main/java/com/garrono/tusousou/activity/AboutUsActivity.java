/*
 * Builds a static text page. onCreate sets the layout from layout(), adds the screen to
 * PublicWay.activityList, and then sets up a toolbar whose own TextView shows title(). Subclasses
 * override only layout() and title() to reuse the page for other text. The toolbar's up arrow
 * closes it.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.utils.PublicWay;

/**
 * A page of text about the app (opened from the settings screens).
 */
public class AboutUsActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        PublicWay.activityList.add(this);
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's built-in title is blanked so that only the toolbar_title view shows the
        // page name.
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(title());
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above. The up
        // arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** The layout holding the page's text. */
    protected int layout() {
        return R.layout.activity_about_us;
    }

    /** The title shown in the toolbar. */
    protected String title() {
        return "关于我们";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just finishes this page. It does not navigate to a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
