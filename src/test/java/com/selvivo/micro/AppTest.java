package com.selvivo.micro;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;

import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.control.Uploader;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.services.MyLocationUpdateService;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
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
        // As Android does when the process starts: the manifest's providers start, WorkManager's
        // among them (the previous test's instance is dropped first).
        Object[][] singletons = {{WorkManagerImpl.class, "sDelegatedInstance"}, {WorkManagerImpl.class, "sDefaultInstance"},
                {AppInitializer.class, "sInstance"}, {Trackers.class, "sInstance"}};
        for (Object[] singleton : singletons) {
            java.lang.reflect.Field instance = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
        // Retrofit answers on Android's main thread when its VM says it is Android's, as a phone's does.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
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

    /** The main screen of a signed-in driver who granted what it asks for, the map ready. */
    protected MainActivity main(Intent intent) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> Utilities.mapLoaded);
        return activity;
    }

    /** Android starts the service that the app asked for, as it does on a phone. */
    protected MyLocationUpdateService runService() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyLocationUpdateService.class.getName(), started.getComponent().getClassName());
        MyLocationUpdateService service = Robolectric.buildService(MyLocationUpdateService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The device reports where it is. */
    protected void deviceAt(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Taps the menu button and lets the screen draw the drawer's slide. */
    protected static boolean drawerOpens(MainActivity activity, int gravity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.iv_navigate).performClick();
        for (int frame = 0; frame < 20; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return drawer.isDrawerOpen(gravity);
    }

    /** Stores a driver as a successful sign-in does. */
    protected void signedIn(int id, String company, String name, int tripId) {
        prefs().edit().putInt("pref_driver_id", id).putString("pref_company_name", company)
                .putString("pref_display_name", name).putInt("pref_user_trip_id", tripId).commit();
    }
}
