package com.garrono.tusousou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrono.tusousou.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Runs screens under Robolectric as a phone would: opens them, lets time pass, follows the screens they start. */
public class Phone {

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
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

    /** Signs in through the login screen with phone and SMS code, as a user does; gives the userId the app keeps. */
    public static String signIn(String phone) {
        Backend.start();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_num)).setText(phone);
        login.findViewById(R.id.tv_getnum).performClick();
        until(() -> Backend.lastCode(phone) != null, 10000);
        ((EditText) login.findViewById(R.id.et_password)).setText(Backend.lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing, 10000);
        return prefs().getString("userId", "");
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

    /** The texts a user sees on the screen, one a line. */
    public static String texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return String.join("\n", out);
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
