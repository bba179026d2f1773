package com.garrono.tusousou.service;

/**
 * The 60-second countdown before an SMS code may be asked for again (LoginActivity): the same as
 * TimerService, broadcasting the action "counting_login", with its own isRunning.
 */
public class TimerServiceLogin extends TimerService {

    public static final String ACTION = "counting_login";

    /** True from start until the countdown reaches 0 or the service is stopped. */
    public static boolean isRunning = false;

    @Override
    protected String action() {
        return ACTION;
    }

    @Override
    protected void setRunning(boolean running) {
        isRunning = running;
    }
}
