/*
 * Tests the account actions of a signed-in driver against the test backend: changing the password,
 * switching language and signing out, online and offline. Each test stores the driver as a sign-in
 * would and drives the real screens by clicks and menu actions. It waits for background answers
 * with idleUntil. It then checks the toast, the stored preferences, the backend's record of the
 * driver and the next activity started.
 */
package com.selvivo.micro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.selvivo.micro.activities.ChangePasswordActivity;
import com.selvivo.micro.activities.ChooseLogin;
import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.control.Utilities;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Driver 7 with trip -1. The lastStarted call drains the activities started so far, so a later
     * lastStarted sees only what the test itself triggers.
     */
    private MainActivity signedInMain() throws Exception {
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        MainActivity activity = main(new Intent(app, MainActivity.class));
        lastStarted();
        return activity;
    }

    /**
     * performIdentifierAction runs the drawer menu item as a tap would, with no flags.
     */
    private static void choose(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private ChangePasswordActivity changePassword(String old, String changed, String confirmed) throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(changed);
        ((EditText) activity.findViewById(R.id.et_confirm_new_password)).setText(confirmed);
        // Resetting the toasts makes the wait below end on this submit's toast, not one left over
        // from an earlier call.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> toast() != null);
        return activity;
    }

    @Test
    public void driverChangesThePassword() throws Exception {
        choose(signedInMain(), R.id.nav_change_password);
        assertEquals(ChangePasswordActivity.class.getName(), lastStarted().getComponent().getClassName());
        ChangePasswordActivity activity = changePassword("cab2024", "road2025", "road2025");
        assertEquals(string(R.string.password_changed_successfully), toast());
        // The new password is stored both on the backend and in the pref_password preference.
        assertEquals("road2025", backend.driver(7).get("password").getAsString());
        assertEquals("road2025", prefs().getString("pref_password", ""));
        // After a success the screen opens MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordChangeIsRefusedWhenItCannotHold() throws Exception {
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        // A wrong old password leaves the backend's password unchanged and keeps the screen open.
        ChangePasswordActivity activity = changePassword("wrong", "road2025", "road2025");
        assertEquals("Wrong old password", toast());
        assertEquals("cab2024", backend.driver(7).get("password").getAsString());
        assertFalse(activity.isFinishing());
        // A mismatched confirmation, empty fields and a stopped backend each give their own toast,
        // checked in that order.
        changePassword("cab2024", "road2025", "road2026");
        assertEquals(string(R.string.change_pass_msg), toast());
        changePassword("cab2024", "", "");
        assertEquals(string(R.string.fill_all_fields), toast());
        backend.stop();
        changePassword("cab2024", "road2025", "road2025");
        assertEquals(string(R.string.server_error), toast());
        // Restarted so that the @After stop in AppTest has a running backend to stop.
        backend = Backend.start();
        activity.findViewById(R.id.iv_navigate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChangeRestartsTheScreenAndHolds() throws Exception {
        MainActivity activity = signedInMain();
        choose(activity, R.id.nav_change_language);
        // Choosing Arabic saves ar as pref_lang and finishes the screen so it can be started
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_arabic).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("ar", prefs().getString("pref_lang", ""));
        // The restarted MainActivity is built from the intent that was started, and from here on
        // activity refers to it.
        activity = main(lastStarted());
        assertEquals("تغيير كلمة المرور", ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).getTitle().toString());
        assertTrue(drawerOpens(activity, GravityCompat.END));

        // Clearing lang makes ChooseLogin read the language back from the stored preference.
        Utilities.lang = "";
        ChooseLogin login = Robolectric.buildActivity(ChooseLogin.class).setup().get();
        assertEquals("ar", Utilities.lang);
        assertEquals(2, ((ViewPager) login.findViewById(R.id.choose_type_pager)).getCurrentItem());

        choose(activity, R.id.nav_change_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_english).performClick();
        assertEquals("en", prefs().getString("pref_lang", ""));
    }

    @Test
    public void signOutForgetsTheDriverAndSendsOffline() throws Exception {
        MainActivity activity = signedInMain();
        // Runs the location service MainActivity asked for and reports a position, so the backend
        // holds a status for driver 7 before sign-out.
        runService();
        deviceAt(30.0, 31.0, 10);
        idleUntil(() -> backend.driver(7).has("status"));
        choose(activity, R.id.nav_sign_out);
        idleUntil(() -> activity.isFinishing());
        // Sign-out sets the backend's push id to "0", stores -1 as the driver id and sets
        // pref_gcm_registered to false.
        assertEquals("0", backend.driver(7).get("push_id").getAsString());
        assertEquals(-1, prefs().getInt("pref_driver_id", 0));
        assertFalse(prefs().getBoolean("pref_gcm_registered", true));
        assertEquals(ChooseLogin.class.getName(), lastStarted().getComponent().getClassName());
        // Sign-out asks for the service again; running it with a new position makes it send status
        // 2 for driver 7.
        runService();
        deviceAt(30.1, 31.1, 10);
        idleUntil(() -> backend.driver(7).get("status").getAsInt() == 2);

        // With the driver forgotten, ChooseLogin starts no other screen once its dialog closes.
        Robolectric.buildActivity(ChooseLogin.class).setup();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(lastStarted());
    }

    @Test
    public void signOutOfAnUnknownDriverStillSignsOut() throws Exception {
        // Driver 99 is absent from the backend's data. Sign-out still finishes the screen, but
        // pref_gcm_registered stays true, unlike in the known driver's case.
        signedIn(99, "", "Nobody", -1);
        MainActivity activity = main(new Intent(app, MainActivity.class));
        choose(activity, R.id.nav_sign_out);
        idleUntil(() -> activity.isFinishing());
        assertTrue(prefs().getBoolean("pref_gcm_registered", false));
    }

    @Test
    public void signOutNeedsTheNetwork() throws Exception {
        MainActivity activity = signedInMain();
        // Removing the active network makes sign-out stop at the connection toast, with driver 7
        // still stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(activity, R.id.nav_sign_out);
        assertEquals(string(R.string.internet_connection_error), toast());
        assertEquals(7, prefs().getInt("pref_driver_id", 0));
    }
}
