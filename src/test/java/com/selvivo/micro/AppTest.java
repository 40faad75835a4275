package com.selvivo.micro;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.control.Uploader;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.services.MyLocationUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the backend stand-in with fresh data, and the app's process-wide statics as a new
 * process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        Utilities.lang = "en";
        Utilities.isSendLocationUpdate = true;
        Utilities.isFinishActivity = true;
        Utilities.mapLoaded = false;
        MapHomeFragment.map = null;
        MapHomeFragment.listAreas = null;
        MapHomeFragment.listStations = null;
        MapHomeFragment.goingToArea = "";
        MainActivity.isActivityRestarted = false;
        MyLocationUpdateService.myCurrentLocation = null;
        MyLocationUpdateService.myPreviousBestLocation = null;
        MyLocationUpdateService.driverId = -1;
        MyLocationUpdateService.oldStatus = 2;
        MyLocationUpdateService.currentStatus = 0;
        java.lang.reflect.Field firstLaunch = MainActivity.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        firstLaunch.set(null, true);
        java.lang.reflect.Field dialog = Uploader.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, as the answers of background calls arrive. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** The last activity started since the previous call, or null. */
    protected Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected String string(int id) {
        return app.getString(id);
    }

    /** Stores a driver as a successful sign-in does. */
    protected void signedIn(int id, String company, String name, int tripId) {
        prefs().edit().putInt("pref_driver_id", id).putString("pref_company_name", company)
                .putString("pref_display_name", name).putInt("pref_user_trip_id", tripId).commit();
    }
}
