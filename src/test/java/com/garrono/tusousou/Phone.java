package com.garrono.tusousou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Runs screens under Robolectric as a phone would: opens them, lets time pass, follows the screens they start. */
public class Phone {

    private static Object application;

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            freshSnackbars();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Creates, starts and resumes the screen of this class. */
    public static Activity open(Class<? extends Activity> screen) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * A new test is a new app process, but the support library's Snackbar queue is a JVM-wide singleton: a Snackbar
     * left showing by the previous test (its timeout lost when Robolectric reset the looper) would hold back every
     * later one. Drops the old queue so the test starts with none, as a fresh process does. With accessibility on,
     * Snackbars show and hide at once, without the slide animations that a Snackbar shown next waits for.
     */
    private static void freshSnackbars() {
        try {
            java.lang.reflect.Field f = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
    }

    /** Lets about ms of time pass, running what background threads post to the main thread. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Lets time pass until the condition holds; fails after ms. */
    public static void until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    /** Waits (up to 10 s) for the screen the activity starts next; gives its intent. */
    public static Intent nextStarted(Activity a) {
        until(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Signs in through the login screen with phone and SMS code, as a user does; gives the userId the app keeps. */
    public static String signIn(String phone) {
        Backend.start();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_num)).setText(phone);
        String used = Backend.lastCode(phone);
        login.findViewById(R.id.tv_getnum).performClick();
        until(() -> Backend.lastCode(phone) != null && !Backend.lastCode(phone).equals(used), 10000);
        ((EditText) login.findViewById(R.id.et_password)).setText(Backend.lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing, 10000);
        return prefs().getString("userId", "");
    }

    /**
     * Runs the service of this type that the app last asked to start (Robolectric only records the ask),
     * as the system would: created and started on the main looper. Gives null if none was asked for.
     */
    public static <T extends android.app.Service> T runService(Class<T> type) {
        Intent asked = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                asked = i;
            }
        }
        return asked == null ? null : Robolectric.buildService(type, asked).create().startCommand(0, 1).get();
    }

    /** The app's own preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
    }

    /**
     * Follows the screens that start one another, until none starts or closes for quietMs or maxMs passed;
     * gives the one showing: the last started that hasn't finished.
     */
    public static Activity follow(Activity first, long quietMs, long maxMs) {
        List<Activity> stack = new ArrayList<>();
        stack.add(first);
        long end = System.currentTimeMillis() + maxMs;
        long quietEnd = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() < quietEnd) {
            idle(100);
            Activity top = stack.get(stack.size() - 1);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                stack.add(open(next));
                quietEnd = System.currentTimeMillis() + quietMs;
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.remove(top);
                quietEnd = System.currentTimeMillis() + quietMs;
            }
        }
        return stack.get(stack.size() - 1);
    }

    /**
     * Taps a photo slot that offers {"拍照","选择相册"} (granting the storage and camera permissions first),
     * chooses the album, and answers the pick with a small PNG file; gives that file.
     */
    public static java.io.File pickPhoto(Activity activity, View slot) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        slot.performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        try {
            java.io.File png = java.io.File.createTempFile("picked", ".png", activity.getCacheDir());
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
            return png;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls a SwipeRefreshLayout down far enough to refresh: its spinner shows and its listener runs. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the "加载更多" footer of an XListView (the list's last item). */
    public static void loadMore(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    /** The texts a user sees on the screen, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in a view (a popup's or a dialog's), one a line. */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in the view (a list row's). */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Puts the text in an EditText of the screen. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets 200 ms pass (for a Snackbar to show); gives the texts of the screen. */
    public static String snack(Activity a) {
        idle(200);
        return texts(a);
    }

    /** Waits (up to 10 s) until the screen shows the text; fails telling what it shows. */
    public static void waitText(Activity a, String text) {
        waitText(a, text, 10000);
    }

    /** Waits up to ms until the screen shows the text; fails telling what it shows. */
    public static void waitText(Activity a, String text, long ms) {
        try {
            until(() -> texts(a).contains(text), ms);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in:\n" + texts(a));
        }
    }

    /** The latest alert dialog shown, or null when the latest dialog is another kind. */
    public static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The message of an alert dialog. */
    public static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the (support) alert dialog shown last. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    /** The rows a list holds once loaded (without an XListView's header and footer). */
    public static int rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of a list as shown, once it is. */
    public static View row(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        until(() -> list.getChildCount() > i + list.getHeaderViewsCount(), 5000);
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
