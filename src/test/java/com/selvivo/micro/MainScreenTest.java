/*
 * Drives MainActivity for a signed-in driver under Robolectric, with a local Backend, checking the
 * title, the drawer, the permission prompt, the location-sharing service and the exit dialogs.
 * Inherited helpers sign the driver in, start the activity, run the service and feed fake
 * positions through deviceAt. Because sends happen asynchronously, tests poll the backend's driver
 * record or notifications with idleUntil. Tests that stop the backend assign a freshly started one
 * to the shared field at the end, so later tests find it running.
 */
package com.selvivo.micro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.services.AlarmReceiver;
import com.selvivo.micro.services.AlarmWorker;
import com.selvivo.micro.services.MyLocationUpdateService;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * This class name is compared with the component of started-service intents.
     */
    private static final String SERVICE = MyLocationUpdateService.class.getName();

    /**
     * Driver 7 belongs to company "Nile Cabs", so the action-bar title joins company and name with
     * " - ".
     */
    private MainActivity signedInMain() throws Exception {
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        return main(new Intent(app, MainActivity.class));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void mainScreenShowsTheDriverTheMapAndTheDrawer() throws Exception {
        MainActivity activity = signedInMain();
        assertEquals("Nile Cabs - Ahmed Samir", ((TextView) activity.findViewById(R.id.tv_title_action_bar)).getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MapHomeFragment);
        assertTrue(drawerOpens(activity, GravityCompat.START));
        assertEquals(3, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedBeforeTheMapShows() {
        signedIn(8, "", "Mona Adel", -1);
        // The activity is built directly instead of through main(), so the five-permission prompt
        // is still unanswered and the map fragment is not yet added.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals("Mona Adel", ((TextView) activity.findViewById(R.id.tv_title_action_bar)).getText().toString());

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Answering with request code 100 and two of five permissions denied should give the
        // permission_denied toast and still no map.
        activity.onRequestPermissionsResult(100, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{granted, denied, denied, granted, granted});
        // The toast is posted to the main looper, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.permission_denied), toast());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void locationIsSharedAndTheMapFollowsIt() throws Exception {
        MainActivity activity = signedInMain();
        // Starting the main screen should have scheduled an RTC_WAKEUP alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        runService();
        assertEquals(string(R.string.your_location_is_sent), title(notification(1500)));
        deviceAt(30.0444, 31.2357, 12);
        // The location reaches the backend asynchronously, so the test waits until driver 7's
        // record has last_location before reading it.
        idleUntil(() -> backend.driver(7).has("last_location"));
        assertEquals(30.0444, backend.driver(7).getAsJsonObject("last_location").get("lat").getAsDouble(), 1e-6);
        assertEquals(0, backend.driver(7).get("status").getAsInt());
        assertEquals("80", backend.driver(7).getAsJsonObject("last_location").get("battery").getAsString());
        // The map view is expected to show the coordinates with five decimals at zoom 15.
        assertEquals("30.04440, 31.23570 @ zoom 15", ((TextView) activity.findViewById(R.id.map)).getText().toString());
    }

    @Test
    public void failedSendsAreNotified() throws Exception {
        // Driver 99 is unknown to the backend. Its error text "Unknown driver" becomes the title
        // of notification 12345.
        signedIn(99, "", "Nobody", -1);
        main(new Intent(app, MainActivity.class));
        runService();
        deviceAt(30.0, 31.0, 12);
        idleUntil(() -> notification(12345) != null);
        assertEquals("Unknown driver", title(notification(12345)));

        // With the backend stopped, the same notification id is expected to switch to the
        // internet_error title.
        backend.stop();
        runServiceAgain();
        deviceAt(30.1, 31.1, 12);
        idleUntil(() -> title(notification(12345)).equals(string(R.string.internet_error)));
        backend = Backend.start();
    }

    /**
     * Fires the alarm receiver, which starts the service, before running the service for a second
     * round of sending.
     */
    private void runServiceAgain() throws Exception {
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        runService();
    }

    @Test
    public void alarmRestartsTheServiceUntilTheAppExits() throws Exception {
        signedInMain();
        // Earlier service starts are cleared, so the next started service is the one the receiver
        // starts.
        shadowOf(app).clearStartedServices();
        // The alarm scheduled at startup is drained, so the next alarm read is the receiver's
        // reschedule.
        alarms().getNextScheduledAlarm();
        long before = System.currentTimeMillis();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The receiver reschedules itself at least 60000 ms, one minute, after it ran.
        assertTrue(alarms().getNextScheduledAlarm().triggerAtTime >= before + 60000);

        // Once the exit flag is set, the receiver should neither start the service nor schedule
        // another alarm.
        prefs().edit().putBoolean("pref_flag_exit_app", true).commit();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void workerStartsTheServiceOnceTheNetworkIsUp() throws Exception {
        signedInMain();
        // Exactly one work item, tagged with the AlarmWorker class name, should be waiting on the
        // network.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(AlarmWorker.class.getName()).get();
        assertEquals(1, work.size());
        shadowOf(app).clearStartedServices();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // The network comes up: Android validates it and tells the callbacks.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities up = ShadowNetworkCapabilities.newInstance();
        shadowOf(up).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(up).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), up);
        // Every registered callback is invoked with the validated capabilities. The enqueued work
        // is only expected to finish after this.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
            callback.onCapabilitiesChanged(manager.getActiveNetwork(), up);
        // Waits for the work to reach a finished state, then expects it to have started the
        // location service.
        idleUntil(() -> WorkManager.getInstance(app).getWorkInfosByTag(AlarmWorker.class.getName()).get().get(0).getState().isFinished());
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stopSharingSendsOfflineOnceAndCloses() throws Exception {
        MainActivity activity = signedInMain();
        runService();
        deviceAt(30.0444, 31.2357, 12);
        idleUntil(() -> backend.driver(7).has("last_location"));
        // Back shows a dialog. "Stop sharing" finishes the activity, stores status 2 and sets the
        // exit flag.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_stop_sharing).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, prefs().getInt("pref_current_status", 0));
        assertTrue(prefs().getBoolean("pref_flag_exit_app", false));
        // On the next service run, status 2 is expected to reach the backend and the exit flag to
        // be cleared again.
        runService();
        deviceAt(30.05, 31.24, 12);
        idleUntil(() -> backend.driver(7).get("status").getAsInt() == 2);
        assertFalse(prefs().getBoolean("pref_flag_exit_app", true));
    }

    @Test
    public void keepSharingGoesHome() throws Exception {
        MainActivity activity = signedInMain();
        // The result is dropped here. The later call is expected to return the home intent started
        // by "Keep sharing".
        lastStarted();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_keep_sharing).performClick();
        assertTrue(lastStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void locationOffAsksToTurnItOn() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the main screen shows the enable-location
        // dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = signedInMain();
        lastStarted();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_enable_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted().getAction());
        assertFalse(activity.isFinishing());

        // A second launch tests the cancel button, which finishes the activity instead of opening
        // settings.
        activity = main(new Intent(app, MainActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_gps).performClick();
        assertTrue(activity.isFinishing());
    }
}
