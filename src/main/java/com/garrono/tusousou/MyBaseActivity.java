package com.garrono.tusousou;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen of the app: an AppCompatActivity (support action bar, support fragments).
 */
public class MyBaseActivity extends AppCompatActivity {
}
