package com.garrono.tusousou.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * The 60-second countdown before an SMS code may be asked for again (RegisterActivity, ResetPasswordActivity and LoginActivity1).
 * Once a second it broadcasts the action "counting" with the seconds left in the int extra "time",
 * from 60 down to 0, then stops itself.
 */
public class TimerService extends Service {

    public static final String ACTION = "counting";
    public static final String EXTRA_TIME = "time";
    private static final int TOTAL_SECONDS = 60;

    /** True from start until the countdown reaches 0 or the service is stopped. */
    public static boolean isRunning = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            sendTime(secondsLeft);
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            } else {
                setRunning(false);
                stopSelf();
            }
        }
    };

    /** The action broadcast each second. */
    protected String action() {
        return ACTION;
    }

    /** Sets this countdown's isRunning. */
    protected void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start begins the countdown again.
        handler.removeCallbacks(tick);
        setRunning(true);
        secondsLeft = TOTAL_SECONDS;
        sendTime(secondsLeft);
        handler.postDelayed(tick, 1000);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        setRunning(false);
        super.onDestroy();
    }

    private void sendTime(int time) {
        Intent intent = new Intent(action());
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_TIME, time);
        sendBroadcast(intent);
    }
}
