/*
 * Checks the rules by which MyLocationUpdateService keeps and sends location fixes, the duration
 * that MapHomeFragment reports, and how MyLocationUpdateControl.sendData reacts to answers. The
 * unit checks call isBetterLocation and getDuration directly, with hand-made fixes or a stored
 * start date. The other tests start MainActivity and the service, feed fixes to the device and
 * read what the backend stored under the driver's last_location. Several tests replace the
 * AsyncTask executor with Runnable::run so that requests finish within one main looper idle, and
 * idleFor(41 s) advances the looper clock between fixes.
 */
package com.selvivo.micro.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.selvivo.micro.AppTest;
import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.control.MyLocationUpdateControl;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.fragments.MapHomeFragment;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationRulesTest extends AppTest {

    /**
     * Only time and accuracy are set, the two values these checks vary.
     */
    private static Location fix(long time, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void betterLocationWeighsAgeThenAccuracy() {
        MyLocationUpdateService service = new MyLocationUpdateService();
        // A fixed clock keeps the ages exact: 121 000 ms is just over two minutes, and 60 000 ms
        // is one minute.
        long now = 10_000_000;
        Location best = fix(now, 50);
        // As asserted, any fix beats none. A fix 121 s newer wins even at 500 m against 50 m, and
        // one 121 s older loses even at 5 m. Inside that span, a more accurate fix wins even when
        // 60 s older, a newer fix of equal accuracy wins, a newer but less accurate one (80
        // against 50) loses, and an identical one loses.
        assertTrue(service.isBetterLocation(best, null));
        assertTrue(service.isBetterLocation(fix(now + 121_000, 500), best));
        assertFalse(service.isBetterLocation(fix(now - 121_000, 5), best));
        assertTrue(service.isBetterLocation(fix(now - 60_000, 20), best));
        assertTrue(service.isBetterLocation(fix(now + 1_000, 50), best));
        assertFalse(service.isBetterLocation(fix(now + 1_000, 80), best));
        assertFalse(service.isBetterLocation(fix(now, 50), best));
    }

    @Test
    public void firstPointMayBeLessAccurateThanLaterOnes() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        main(new Intent(app, MainActivity.class));
        runService();
        // The first fix, at 1500 m, is stored as it is; a later one at 1200 m is refused and one
        // at 900 m replaces it, so the first point passes a looser accuracy bar than later ones.
        deviceAt(30.0, 31.0, 1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, backend.driver(7).getAsJsonObject("last_location").get("accuracy").getAsInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        deviceAt(30.1, 31.1, 1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, backend.driver(7).getAsJsonObject("last_location").get("accuracy").getAsInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        deviceAt(30.2, 31.2, 900);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(900, backend.driver(7).getAsJsonObject("last_location").get("accuracy").getAsInt());
    }

    @Test
    public void serviceSendsOneFreshAccurateFixThenStops() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        main(new Intent(app, MainActivity.class));
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A last known fix ten minutes old (600 000 ms) must not be sent, even at 10 m accuracy.
        Location old = fix(System.currentTimeMillis() - 600_000, 10);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
        // Uses the intent that starting MainActivity queued, then creates the service and starts
        // it with start id 1, and again below with id 2.
        ServiceController<MyLocationUpdateService> service = Robolectric.buildService(MyLocationUpdateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener count after the first start must not grow after the second, so repeated
        // starts do not request updates twice.
        int requests = shadowOf(manager).getLocationUpdateListeners().size();
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, shadowOf(manager).getLocationUpdateListeners().size());
        assertFalse(backend.driver(7).has("last_location"));

        // A fresh fix at 2500 m is not sent and the service keeps running; after 41 s, a 20 m fix
        // is sent and the service stops itself.
        deviceAt(30.0, 31.0, 2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.driver(7).has("last_location"));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        deviceAt(30.1, 31.1, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, backend.driver(7).getAsJsonObject("last_location").get("accuracy").getAsInt());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Clearing last_location before destroy shows whether destroying the service sends
        // anything more; the test expects nothing.
        backend.driver(7).remove("last_location");
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.driver(7).has("last_location"));
    }

    @Test
    public void durationCountsWholeMinutesSinceTheStoredStart() {
        // Without a stored start date the duration is 0; a start 150 000 ms back is 2.5 minutes,
        // which counts as 2.
        MapHomeFragment fragment = new MapHomeFragment();
        assertEquals(0, fragment.getDuration(app));
        prefs().edit().putString("pref_start_date", "" + (System.currentTimeMillis() - 150_000)).commit();
        assertEquals(2, fragment.getDuration(app));
    }

    private void send(int driverId) {
        // Sends fixed values for the given driver id only; idling the main looper afterwards
        // delivers the answer.
        new MyLocationUpdateControl().sendData(app, driverId, 30, 31, 0, 1, 10, 0, 0,
                null, null, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendAnswersNotifyOnlyWhileSharing() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With sharing off, an answer for driver 7 stops MyLocationUpdateService.
        Utilities.isSendLocationUpdate = false;
        send(7);
        assertEquals(MyLocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        Utilities.isSendLocationUpdate = true;
        // For driver 99, a notification appears while sharing is on and is cleared once sharing is
        // off.
        send(99);
        assertEquals(1, notifications.size());
        Utilities.isSendLocationUpdate = false;
        send(99);
        assertEquals(0, notifications.size());

        // The same notify-and-clear happens with the server down, and then the service is not
        // stopped.
        backend.stop();
        Utilities.isSendLocationUpdate = true;
        send(7);
        assertEquals(1, notifications.size());
        Utilities.isSendLocationUpdate = false;
        send(7);
        assertEquals(0, notifications.size());
        assertNull(shadowOf(app).getNextStoppedService());
        // Starts a new server, which rereads the data file, so later tests find one running.
        backend = Backend.start();
    }
}
