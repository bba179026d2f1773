package com.garrono.tusousou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The program's start: the backend stand-in, then the launcher activity from the manifest under Robolectric,
 * as a phone's home screen launches it (or the screen named by -Dscreen=Name). Prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Backend.start();
        Context app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, app.getPackageName() + ".activity." + screen);
        Activity shown = Phone.follow(Phone.open(intent), 6000, 30000);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        System.out.println(Phone.texts(shown));
    }
}
