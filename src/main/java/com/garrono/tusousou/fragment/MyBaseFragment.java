package com.garrono.tusousou.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the home pages shown in MainActivity's pager (support fragments).
 */
public class MyBaseFragment extends Fragment {
}
