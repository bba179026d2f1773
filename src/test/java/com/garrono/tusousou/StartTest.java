/*
 * Starts the app through its launcher intent, as a home screen would. It checks that the splash
 * leads to the home screen with the ad screen on the way when the backend answers, and without the
 * ad when it is stopped. PublicWay.activityList is cleared first, so the ad check only counts
 * screens from this launch.
 */
package com.garrono.tusousou;

import android.app.Activity;
import android.content.Context;

import com.garrono.tusousou.activity.AdvertisementActivity;
import com.garrono.tusousou.activity.ShoppingActivity;
import com.garrono.tusousou.utils.PublicWay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so the start activity is the one
        // declared in the manifest.
        return Phone.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void theSplashChecksTheVersionThenTheHomeShowsAfterTheAd() {
        Backend.start();
        // The list is static, so it is cleared to keep screens from earlier tests out of the check
        // below.
        PublicWay.activityList.clear();
        Activity splash = launch();
        assertEquals("v1.0.0", Phone.text(splash, R.id.tv_version_name));
        Activity home = Phone.follow(splash, 6000, 30000);
        assertTrue(PublicWay.activityList.stream().anyMatch(a -> a instanceof AdvertisementActivity));
        assertEquals(ShoppingActivity.class, home.getClass());
    }

    @Test
    public void aFailedCheckStillReachesTheHomeWithoutTheAd() {
        Backend.stop();
        try {
            Activity home = Phone.follow(launch(), 2500, 20000);
            assertEquals(ShoppingActivity.class, home.getClass());
            assertEquals(0, Phone.prefs().getInt("is_show_pre_loading", 1));
        } finally {
            Backend.start();
        }
    }
}
