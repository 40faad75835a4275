/*
 * Covers sign-in. ChooseLogin asks for fine location, then checks the installed version and may
 * sign a stored driver straight back in. CompanyLogin and IndependantLogin submit credentials and
 * open MainActivity. start() answers the location prompt, which lets the start-up checks proceed.
 * signIn() fills the three fields, clicks the button and waits for either a toast or a started
 * activity. Outcomes are read from stored preferences, toasts, dialogs and the next started
 * intent.
 */
package com.selvivo.micro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivo.micro.activities.ChooseLogin;
import com.selvivo.micro.activities.CompanyLogin;
import com.selvivo.micro.activities.IndependantLogin;
import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.control.Utilities;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    private void installBrowser() {
        // A resolver is registered for ACTION_VIEW of the download URL, so the intent fired by the
        // upgrade button finds an activity to handle it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cabservice.example/download")), browser);
    }

    private ChooseLogin start(boolean grant) {
        ChooseLogin activity = Robolectric.buildActivity(ChooseLogin.class).setup().get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // No prompt was recorded, so the activity is returned as it is.
        if (prompt == null)
            return activity;
        if (grant)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Drains what the answer started, so callers see only later launches.
        lastStarted();
        return activity;
    }

    private void installedVersion(String version) {
        // Overwrites the version name the package manager reports for this app. The version tests
        // compare this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** The version dialog once the check is answered. */
    private Dialog versionDialog() throws Exception {
        // Only an AlertDialog counts, so any other dialog shown while the check runs is waited
        // past.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    private Intent signIn(Class<? extends CompanyLogin> screen, String user, String password, String company) throws Exception {
        CompanyLogin activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_company_name)).setText(company);
        activity.findViewById(R.id.btn_sign_in).performClick();
        // Success starts an activity and failure shows a toast; waiting for either covers both
        // outcomes.
        idleUntil(() -> toast() != null || shadowOf(app).peekNextStartedActivity() != null);
        Intent main = lastStarted();
        // A successful sign-in must also finish the login screen.
        if (main != null)
            assertTrue(activity.isFinishing());
        return main;
    }

    private String title(Intent main) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        return ((TextView) activity.findViewById(R.id.tv_title_action_bar)).getText().toString();
    }

    @Test
    public void chooseLoginShowsPagerAndBothButtons() throws Exception {
        ChooseLogin activity = start(true);
        ViewPager pager = activity.findViewById(R.id.choose_type_pager);
        // The pager has three pages and opens on index 0 when the language is English.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_company_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_dependent_login).isShown());
        // With no stored driver, nothing is launched once the start-up dialog closes.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(lastStarted());
    }

    @Test
    public void companyDriverSignsIn() throws Exception {
        start(true).findViewById(R.id.btn_company_login).performClick();
        assertEquals(CompanyLogin.class.getName(), lastStarted().getComponent().getClassName());
        Intent main = signIn(CompanyLogin.class, "ahmed", "cab2024", "Nile Cabs");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(7, prefs().getInt("pref_driver_id", 0));
        assertEquals("cab2024", prefs().getString("pref_password", ""));
        // A non-bus driver stores -1 as the trip id.
        assertEquals(-1, prefs().getInt("pref_user_trip_id", 0));
        assertEquals("Nile Cabs - Ahmed Samir", title(main));
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() throws Exception {
        assertNull(signIn(CompanyLogin.class, "ahmed", "nope", "Nile Cabs"));
        // The toast shows the backend's error text word for word, and no driver id is stored.
        assertEquals("Wrong user name or password", toast());
        assertEquals(0, prefs().getInt("pref_driver_id", 0));
    }

    @Test
    public void independentDriverSignsIn() throws Exception {
        start(true).findViewById(R.id.btn_dependent_login).performClick();
        assertEquals(IndependantLogin.class.getName(), lastStarted().getComponent().getClassName());
        Intent main = signIn(IndependantLogin.class, "mona", "free2024", "");
        // An independent driver stores an empty company, so the title is the name alone.
        assertEquals("", prefs().getString("pref_company_name", null));
        assertEquals("Mona Adel", title(main));
    }

    @Test
    public void busDriverKeepsTheTrip() throws Exception {
        signIn(CompanyLogin.class, "karim", "bus2024", "delta bus");
        // A bus company sign-in stores the trip id 3 returned for this driver.
        assertEquals(3, prefs().getInt("pref_user_trip_id", 0));
    }

    @Test
    public void signInWithNoAnswerSaysSoAndOpensNothing() throws Exception {
        backend.stop();
        CompanyLogin activity = Robolectric.buildActivity(IndependantLogin.class).setup().get();
        // signInCompany is called directly with the backend stopped. The test waits for the
        // progress dialog to close, then expects the connection-error toast and no launch.
        activity.signInCompany(activity, "mona", "free2024", "Nile Cabs");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.internet_connection_error), toast());
        assertNull(lastStarted());
        backend = Backend.start();
    }

    @Test
    public void storedDriversSignInAgainAtStart() throws Exception {
        // With stored credentials, start-up signs the driver in again, opens MainActivity and
        // finishes the chooser.
        prefs().edit().putInt("pref_driver_id", 7).putString("pref_user_name", "ahmed")
                .putString("pref_password", "cab2024").putString("pref_company_name", "Nile Cabs").commit();
        ChooseLogin activity = start(true);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        prefs().edit().putInt("pref_driver_id", 8).putString("pref_user_name", "mona")
                .putString("pref_password", "free2024").putString("pref_company_name", "").commit();
        start(true);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // For driver 8, the display name from the backend is stored after the automatic sign-in.
        assertEquals("Mona Adel", prefs().getString("pref_display_name", ""));
    }

    @Test
    public void olderSupportedVersionOffersTheUpgrade() throws Exception {
        // Version "0.9" is older but still supported. OK opens the download URL, while cancel
        // continues to MainActivity.
        installedVersion("0.9");
        installBrowser();
        prefs().edit().putInt("pref_driver_id", 8).putString("pref_user_name", "mona")
                .putString("pref_password", "free2024").putString("pref_company_name", "").commit();
        start(true);
        Dialog dialog = versionDialog();
        assertEquals(string(R.string.version_upgrade), ((TextView) dialog.findViewById(R.id.desctxtID)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        Intent upgrade = lastStarted();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("http://www.cabservice.example/download", upgrade.getDataString());

        start(true);
        versionDialog().findViewById(R.id.cancelButton).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void unsupportedVersionLocksTheSignIn() throws Exception {
        // Version "0.8.9" is unsupported: both login buttons are disabled and cancel finishes the
        // chooser.
        installedVersion("0.8.9");
        installBrowser();
        ChooseLogin activity = start(true);
        Dialog dialog = versionDialog();
        assertEquals(string(R.string.version_old), ((TextView) dialog.findViewById(R.id.desctxtID)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_company_login).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_dependent_login).isEnabled());
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("http://www.cabservice.example/download", lastStarted().getDataString());

        activity = start(true);
        versionDialog().findViewById(R.id.cancelButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionOrNoNetworkStopsTheCheck() {
        // Refusing the location permission stops the start-up checks and shows the
        // permission_denied toast.
        start(false);
        assertEquals(string(R.string.permission_denied), toast());

        // With no active network, the chooser shows the connection error and the login button
        // launches nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChooseLogin activity = start(true);
        assertEquals(string(R.string.internet_connection_error), toast());
        activity.findViewById(R.id.btn_company_login).performClick();
        assertNull(lastStarted());
    }

    @Test
    public void languageFollowsTheStoredChoiceThenTheDevice() {
        // An Arabic device with no stored choice gives lang "ar", and the pager opens at index 2.
        Locale.setDefault(new Locale("ar"));
        ChooseLogin activity = start(true);
        assertEquals("ar", Utilities.lang);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.choose_type_pager)).getCurrentItem());

        prefs().edit().putString("pref_lang", "en").commit();
        start(true);
        assertEquals("en", Utilities.lang);

        // With an empty stored choice and a French device, the language falls back to "en".
        prefs().edit().putString("pref_lang", "").commit();
        Locale.setDefault(Locale.FRENCH);
        start(true);
        assertEquals("en", Utilities.lang);
    }

    @Test
    public void unreadableVersionAnswerIsAnError() {
        ChooseLogin activity = start(true);
        // A null version answer is expected to show the other_error toast.
        activity.filterResponse(activity, null);
        assertEquals(string(R.string.other_error), toast());
    }
}
