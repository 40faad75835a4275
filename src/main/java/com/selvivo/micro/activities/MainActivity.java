/*
 * Main screen of a location-sharing driver app. On create it restores static map state, reads a
 * notification id from the launch intent, checks runtime permissions, wires the toolbar icons,
 * sets the title from saved preferences, and listens locally for registration completion until a
 * preference marks it done. Once permissions are granted and GPS is on, the first launch starts
 * MyLocationUpdateService, foreground on API 26 and up, and schedules an alarm plus a WorkManager
 * job. The static firstLaunch flag is shared across instances and saved in the state bundle, so
 * the repeated calls from onCreate, onStart and the permission result start the service once. Back
 * press, sign-out and language change write status and exit flags to preferences, reset static
 * state in MapHomeFragment and Utilities, and then finish, minimize or restart the activity.
 */
package com.selvivo.micro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selvivo.micro.R;
import com.selvivo.micro.control.APIs;
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.Uploader;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.services.AlarmReceiver;
import com.selvivo.micro.services.AlarmWorker;
import com.selvivo.micro.services.MyLocationUpdateService;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the toolbar icons and the buttons of both custom dialogs,
 * dispatching by view id in onClick. It also handles the navigation drawer menu.
 */
@SuppressWarnings("unused")
public class MainActivity extends Activity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static variables.
     */
    public static MainActivity main;
    /**
     * Static, so the value outlives one instance. It is set back to true on every exit path (GPS
     * cancel, GPS dialog dismissal, stop sharing, sign-out), so the next launch starts the service
     * again.
     */
    private static boolean firstLaunch = true; //used to track call of startMyService().
    /**
     * Read back from the state bundle. onSaveInstanceState always writes true, so only a recreated
     * instance sees true.
     */
    public static Boolean isActivityRestarted = false;
    /**
     * Final variables.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String TAG = "MainActivity";

    /**
     * Normal variables.
     */
    private TextView tvTitle;
    private ImageView ivNavigate, ivNotif;
    private Toolbar toolbar;
    private AlertDialog.Builder adb;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private AlertDialog dialogLocationUpdates, dialogEnableGPS, dialogOfSetArea;
    /**
     * isEnabledClicked is set only by the enable-GPS button, and the GPS dialog's dismiss listener
     * reads it to decide whether to finish. permissionGranted is set by either permission path and
     * is read in onStart.
     */
    private boolean isEnabledClicked = false, permissionGranted = false;
    private Intent startMain;
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private int REQUEST_CODE_PERMISSIONS = 100;
    /**
     * listKeys and listValues are parallel: the value at index i belongs to the key at index i
     * when both are passed to Uploader.
     */
    private List<String> listKeys;
    private List<Object> listValues;
    private boolean isReceiverRegistered = false;
    /**
     * Stays empty when the intent has no extras. With extras but no such key, Bundle.getInt yields
     * 0, so the value becomes "0".
     */
    public String clickedNotifId = "";

    /**
     * Created only while the registration preference is still false.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView, so the layout inflates with resources for the chosen
        // locale.
        Utilities.changeLang(this, Utilities.lang);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreate");

        // Restoring must come before checkAppPermissions, which may call startMyService, which
        // reads firstLaunch.
        if (savedInstanceState != null) {
            setSavedInstanceStates(savedInstanceState);
        } else {
            Log.e(TAG, "savedInstanceState: null");
        }

        getIntentData();
        checkAppPermissions();
        init();
        // Must follow init, because it writes into tvTitle, which init looks up.
        getPreferencesData();
        gcm();
    }

    private void setSavedInstanceStates(Bundle savedInstanceState) {
        firstLaunch = savedInstanceState.getBoolean("firstLaunch");
        MapHomeFragment.goingToArea = savedInstanceState.getString("goingToArea");
        MapHomeFragment.centerX = savedInstanceState.getFloat("centerX");
        MapHomeFragment.freePosition = savedInstanceState.getFloat("freePosition");
        MapHomeFragment.busyPosition = savedInstanceState.getFloat("busyPosition");
        isActivityRestarted = savedInstanceState.getBoolean("activity_restarted");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read in setSavedInstanceStates.
        savedInstanceState.putBoolean("firstLaunch", firstLaunch);
        savedInstanceState.putString("goingToArea", MapHomeFragment.goingToArea);
        savedInstanceState.putFloat("centerX", MapHomeFragment.centerX);
        savedInstanceState.putFloat("freePosition", MapHomeFragment.freePosition);
        savedInstanceState.putFloat("busyPosition", MapHomeFragment.busyPosition);
        savedInstanceState.putBoolean("activity_restarted", true);
    }

    private void getIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            clickedNotifId = "" + b.getInt(Keys.INTENT_NOTIFICATION_ID);
            Log.e(TAG, "clickedNotifId: " + clickedNotifId);
        }
    }

    private void getPreferencesData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 means no driver is saved.
        MyLocationUpdateService.driverId = sp.getInt("pref_driver_id", -1);
        String compName = sp.getString("pref_company_name", "");
        String userName = sp.getString("pref_display_name", "");

        // An empty company name shows only the user name. Company "X" and user "Y" give the title
        // "X - Y".
        if (compName.equals("")) {
            tvTitle.setText(userName);
        } else {
            tvTitle.setText(compName + " - " + userName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        // Runs on every start. setUpNavigationDrawer clears the menu before inflating it, so
        // repeated calls do not duplicate items.
        setUpNavigationDrawer();

        // On a normal launch, onCreate has already started the service and cleared firstLaunch, so
        // this call only logs. If GPS is off, it reaches the GPS dialog, which the isShowing guard
        // keeps single.
        if (permissionGranted)
            startMyService();//Start sending location updates.
    }

    private void gcm() {
        /**
         * Step 1: Check if the device is registered to the server or not.
         * */
        Boolean isGCMRegistered = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_gcm_registered", false);

        Log.i(TAG, "isGCMRegistered: " + isGCMRegistered);
        // Once the receiver's onReceive stores true, later launches skip both the receiver and the
        // Play Services check.
        if (!isGCMRegistered) {
            /**
             * Step 1_1: Broadcast receiver for registering.
             * */
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Marks registration done, so gcm does nothing on later creates.
                    Log.e(TAG, "intent_from_gcm: " + intent.getData().toString());
                    Utilities.savePreferences(context, "pref_gcm_registered", true);
                }
            };

            /**
             * Step 1_2: Register my receiver.
             * */
            registerReceiver();

            /**
             * Step 1_3: Check the play services.
             * */
            checkPlayServices();
        }
    }

    private void registerReceiver() {
        // The guard stops a second registration. onDestroy unregisters only when this flag is
        // true.
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pref_registration_complete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Check the GMS installation.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        Log.e(TAG, "resultCode: " + resultCode);
        // A resolvable error shows the system dialog and keeps the activity. Any other error
        // finishes it. Both cases return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back never closes the activity directly. The stop or keep
        // sharing dialog decides instead.
        showDialogOfLocationUpdates();
    }

    /**
     * Starting the location updates service on the first launch, or asking to enable the GPS.
     */
    private void startMyService() {
        Log.e(TAG, "startMyService, firstLaunch: " + firstLaunch);
        // GPS is checked first: with GPS off the dialog shows whatever firstLaunch is. Only with
        // GPS on and firstLaunch true does the service start.
        if (!Utilities.checkGPS(this))
            showDialogEnableGPS();

        else if (firstLaunch) {
            Utilities.isSendLocationUpdate = true;
            // Stores the start moment as epoch milliseconds turned into a string.
            Utilities.savePreferences(this, "pref_start_date",
                    "" + Utilities.getCurrentDate("yyyy-MM-dd HH:mm:ss").getTime());
            // Cleared before the service starts, so later calls from onStart or the permission
            // result fall to the logging branch.
            firstLaunch = false;
            startMyLocationUpdateService();

        } else {
            Log.e(TAG, "firstLaunch: false");
        }
    }

    /**
     * Start the location updates service and set an alarm for the next update.
     */
    private void startMyLocationUpdateService() {
        Log.e(TAG, "startMyLocationUpdateService");
        Utilities.isSendLocationUpdate = true;
        // Status moves from offline to free before the service starts.
        MyLocationUpdateService.currentStatus = Keys.DRIVER_STATUS_FREE;
        MyLocationUpdateService.oldStatus = Keys.DRIVER_STATUS_OFFLINE;

            /**
             * Setting a timer to start sending location updates every CONST_LOCATION_UPDATE_INTERVAL ms.
             * */
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a service started while the app may be in the background must use
            // startForegroundService.
            startForegroundService(new Intent(this, MyLocationUpdateService.class));
        } else {
            startService(new Intent(this, MyLocationUpdateService.class));
        }

        makeAlarm();
    }

    private void makeAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, AlarmReceiver.class);
        // A fixed request code 101 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Scheduling
        // again replaces the pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 101, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 23+ uses setExactAndAllowWhileIdle so the alarm also fires in Doze. API 19–22 needs
        // setExact because set became inexact from API 19. Older versions use plain set. Each
        // branch fires once, at now + CONST_LOCATION_UPDATE_INTERVAL.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        }

        // The one-time job runs only when a network connection is available. enqueue is not
        // unique, so every call adds another request.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints).build());
    }

    /**
     * Stops the location updates service.
     */
    public void stopMyLocationUpdateService(Context context) {
        // The flag is cleared before the service is stopped.
        Utilities.isSendLocationUpdate = false;
        context.stopService(new Intent(context, MyLocationUpdateService.class));
    }

    /**
     * Check the runtime permissions and request them if needed.
     */
    private void checkAppPermissions() {
        Log.e(TAG, "checkAppPermissions");
        // INTERNET and ACCESS_NETWORK_STATE are normal permissions granted at install. Only the
        // location and phone-state permissions produce a prompt.
        int internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int networkStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        // All five must be granted to start at once. Otherwise all five are requested, and the
        // result handler then checks only fine location.
        if (internetPermission == PackageManager.PERMISSION_GRANTED
                && coarseLocationPermission == PackageManager.PERMISSION_GRANTED
                && fineLocationPermission == PackageManager.PERMISSION_GRANTED
                && networkStatePermission == PackageManager.PERMISSION_GRANTED
                && phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            startMyService();//Start sending location updates.
            // The map fragment is attached only once location permission is known to be held.
            Utilities.replaceFragment(this, new MapHomeFragment());
        } else {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                    }, REQUEST_CODE_PERMISSIONS);
        }

        // Runs whether or not permissions were granted. It opens the exemption prompt on every
        // create while the app is still battery-optimized.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }

    /**
     * Initialize some variables on the application startup.
     */
    private void init() {
        // Holds the current instance so signOut can finish it from any context.
        main = this;

        tvTitle = (TextView) findViewById(R.id.tv_title_action_bar);
        ivNavigate = (ImageView) findViewById(R.id.iv_navigate);
        ivNotif = (ImageView) findViewById(R.id.iv_notif);

        // Looks up the same view as ivNavigate; clicks go to onClick.
        findViewById(R.id.iv_navigate).setOnClickListener(this);
        ivNotif.setOnClickListener(this);

        // Reset to false on each create. Stop sharing, sign-out and onDestroy set it back to true.
        Utilities.savePreferences(this, "pref_flag_exit_app", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navigate:
                drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                openDrawer();
                break;

            case R.id.iv_notif:
                startActivity(new Intent(this, NotificationsActivity.class)
                        .putExtra(Keys.INTENT_NOTIFICATION_ID, -1));
                break;

            case R.id.tv_enable_gps:
                // Must be set before dismiss(), because dismissing runs the dialog's dismiss
                // listener, which would otherwise finish the activity.
                isEnabledClicked = true;
                dialogEnableGPS.dismiss();
                // On return, onStart calls startMyService again, since permissionGranted is true.
                // That rechecks GPS and starts the service if firstLaunch is still true.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                break;

            case R.id.tv_cancel_gps:
                dialogEnableGPS.dismiss();
                // Reset so the next launch starts the service again.
                firstLaunch = true;
                finish();//Exit the whole app.
                break;

            case R.id.tv_stop_sharing:
                dialogLocationUpdates.dismiss();
                // Stores offline status and the exit flag, then starts the service rather than
                // stopping it, before finishing.
                Utilities.savePreferences(this, "pref_current_status", Keys.DRIVER_STATUS_OFFLINE);
                Utilities.savePreferences(this, "pref_flag_exit_app", true);
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(new Intent(this, MyLocationUpdateService.class));
                } else {
                    startService(new Intent(this, MyLocationUpdateService.class));
                }

                firstLaunch = true;
                finish();
                break;

            case R.id.tv_keep_sharing:
                dialogLocationUpdates.dismiss();
                // Sends the app to the home screen without finishing, so the service keeps
                // running.
                minimizeApp();
                break;

            default:
                break;
        }
    }

    private void setUpNavigationDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Cleared first because this runs from onStart, from sign-out and after the language
        // dialog closes.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.menu_main);


        navigationView.setNavigationItemSelectedListener(this);
    }

    private void minimizeApp() {
        // A HOME intent brings up the launcher. NEW_TASK is set because the launcher belongs to
        // another task.
        startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override//Use this callback to determine what to do next
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + grantResults.length);
        // grantResults can be empty if the request was interrupted. The length check covers that
        // before index 2 is read.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Index 2 is ACCESS_FINE_LOCATION, in the order that checkAppPermissions asks for them.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {//Permission Granted Successfully.
                // Mirrors the all-granted branch of checkAppPermissions.
                permissionGranted = true;
                startMyService();//Start sending location updates.
                Utilities.replaceFragment(this, new MapHomeFragment());
            } else {//Permission Denied
                permissionGranted = false;
                Toast.makeText(this,
                        getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    /**
     * Displaying a dialog for asking the user whether to keep sharing location updates.
     */
    private void showDialogOfLocationUpdates() {
        LinearLayout linear = new LinearLayout(this);
        // The layout is inflated into a fresh container that becomes the dialog view. Its two
        // buttons route to this.onClick by id.
        LayoutInflater.from(this).inflate(R.layout.dialog_location_updates, linear);
        TextView tvStopSharing = (TextView) linear.findViewById(R.id.tv_stop_sharing);
        TextView tvKeepSharing = (TextView) linear.findViewById(R.id.tv_keep_sharing);
        tvStopSharing.setOnClickListener(this);
        tvKeepSharing.setOnClickListener(this);

        adb = new AlertDialog.Builder(this);
        // Kept in a field so onClick can dismiss it.
        dialogLocationUpdates = adb.setView(linear).create();
        dialogLocationUpdates.show();
    }

    /**
     * Displaying a dialog for asking the user to enable the GPS.
     */
    private void showDialogEnableGPS() {
        // onCreate and onStart both get here at launch; one dialog is enough.
        if (dialogEnableGPS != null && dialogEnableGPS.isShowing())
            return;
        LinearLayout linear = new LinearLayout(this);
        LayoutInflater.from(this).inflate(R.layout.dialog_enable_gps, linear);
        TextView tvEnableGps = (TextView) linear.findViewById(R.id.tv_enable_gps);
        TextView tvCancelGps = (TextView) linear.findViewById(R.id.tv_cancel_gps);
        tvEnableGps.setOnClickListener(this);
        tvCancelGps.setOnClickListener(this);

        adb = new AlertDialog.Builder(this);
        dialogEnableGPS = adb.setView(linear).create();
        dialogEnableGPS.show();
        // The listener runs on any dismissal, including the back key, an outside tap and the
        // cancel button. Unless enable was tapped, the activity finishes.
        dialogEnableGPS.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override //This method will be invoked when dismissing the dialog.
            public void onDismiss(DialogInterface dialog) {
                if (!isEnabledClicked) {
                    firstLaunch = true;
                    finish();   //Exit the whole app.
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.items, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Always true, so every options item counts as handled.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: " + Utilities.isFinishActivity);
        // Cleared on every destroy, whichever branch follows.
        MapHomeFragment.goingToArea = "";

        // A language switch sets the flag to false before finishing. That destroy skips the
        // offline branch and sets the flag back to true for the next one.
        if (Utilities.isFinishActivity) {
            /**
             * 1. Stop sending location updates.
             * 2. Save the changes of location services status.
             */
            Utilities.isSendLocationUpdate = false;//Stop location updates.
            MyLocationUpdateService.currentStatus = Keys.DRIVER_STATUS_OFFLINE;
            Utilities.savePreferences(this, "pref_is_send_location_updates", false);
            Utilities.savePreferences(this, "pref_flag_exit_app", true);
            // Saves the status pair after currentStatus was forced offline.
            Utilities.savePreferences(this, "pref_old_status", MyLocationUpdateService.oldStatus);
            Utilities.savePreferences(this,
                    "pref_current_status", MyLocationUpdateService.currentStatus);

            //Stop the service only if the GPS is disabled and a location was already received.
            if (!Utilities.checkGPS(this) && MyLocationUpdateService.myCurrentLocation != null) {
                stopMyLocationUpdateService(this);
            }
        } else {
            Utilities.isFinishActivity = true;
        }
        // Unregisters only what registerReceiver registered.
        if (isReceiverRegistered)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_change_password:
                startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
                break;

            case R.id.nav_change_language:
                changeLanguage();
                break;

            case R.id.nav_sign_out:
                Log.e(TAG, "isOnline: " + Utilities.isOnline(this));
                // Rebuilds the drawer menu before the network check.
                setUpNavigationDrawer();
                if (Utilities.isOnline(this)) {
                    // When online, uploads a cleared registration id for this driver under the
                    // caller tag "caller_clear_reg_id".
                    clearMyGCMRegIdFromServer();
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

        // Fetched again here; the drawer closes after every selection, handled or not.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        closeDrawer();
        return true;
    }


    /**
     * Clears the saved identity, stores offline status and the exit flag, starts the service,
     * opens ChooseLogin, and finishes the instance held in main, which may differ from context.
     */
    public void signOut(Context context) {
        firstLaunch = true;
        MapHomeFragment.goingToArea = "";
        Utilities.savePreferences(context, "pref_driver_id", -1);
        Utilities.savePreferences(context, "pref_company_name", "");
        Utilities.savePreferences(context, "pref_user_name", "");
        Utilities.savePreferences(context, "pref_display_name", "");
        Utilities.savePreferences(context, "pref_current_status", Keys.DRIVER_STATUS_OFFLINE);
        Utilities.savePreferences(context, "pref_flag_exit_app", true);
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(
                        new Intent(context.getApplicationContext(), MyLocationUpdateService.class));
            } else {
                context.startService(
                        new Intent(context.getApplicationContext(), MyLocationUpdateService.class));
            }
        }
        context.startActivity(new Intent(context, ChooseLogin.class));
        main.finish();
    }

    private void clearMyGCMRegIdFromServer() {
        Log.i(TAG, "clearMyGCMRegIdFromServer()");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        listKeys = new ArrayList<String>();
        listValues = new ArrayList<Object>();

        // Key order must match the value order: registration id "0", then the saved driver id, or
        // -1 if none.
        listKeys.add(APIs.KEY_SEND_REG_ID_REG_ID);
        listKeys.add(APIs.KEY_SEND_REG_ID_DRIVER_ID);
        listValues.add("0");
        listValues.add(sp.getInt("pref_driver_id", -1));

        new Uploader(
                this,
                "caller_clear_reg_id",
                APIs.SER_SEND_REG_ID,
                listKeys,
                listValues).execute();
    }

    private void changeLanguage() {
        LinearLayout linear = new LinearLayout(this);
        LayoutInflater.from(this).inflate(R.layout.dialog_change_language, linear);

        final RadioButton rbArabic = (RadioButton) linear.findViewById(R.id.rb_arabic);
        RadioButton rbEnglish = (RadioButton) linear.findViewById(R.id.rb_english);
        LinearLayout llArabic = (LinearLayout) linear.findViewById(R.id.ll_arabic);
        LinearLayout llEnglish = (LinearLayout) linear.findViewById(R.id.ll_english);

        // The radio buttons only show the current language. A tap on a row (llArabic or llEnglish)
        // applies a choice.
        if (Utilities.lang.equals("ar")) {
            rbArabic.setChecked(true);
        } else {
            rbEnglish.setChecked(true);
        }

        final AlertDialog alert = new AlertDialog.Builder(this)
                .setView(linear)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();
        alert.show();

        llArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached areas, stations and the map are dropped, and mapLoaded is cleared, before
                // the restart.
                MapHomeFragment.listAreas = null;
                MapHomeFragment.listStations = null;
                // Set false so the coming onDestroy skips the offline-status branch.
                Utilities.isFinishActivity = false;
                alert.dismiss();
                Utilities.lang = "ar";
                Utilities.savePreferences(MainActivity.this, "pref_lang", Utilities.lang);

                Utilities.mapLoaded = false;
                MapHomeFragment.map = null;

                // Finishes this instance and starts a new one, whose onCreate applies the new
                // language through changeLang.
                finish();
                Intent mainActivity =
                        new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainActivity);
            }
        });

        llEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the Arabic row, with "en".
                MapHomeFragment.listAreas = null;
                MapHomeFragment.listStations = null;
                Utilities.isFinishActivity = false;
                alert.dismiss();
                Utilities.lang = "en";
                Utilities.savePreferences(MainActivity.this, "pref_lang", Utilities.lang);

                Utilities.mapLoaded = false;
                MapHomeFragment.map = null;

                finish();
                Intent mainActivity =
                        new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainActivity);
            }
        });

        // AlertDialog.getButton returns null until the dialog is shown, so this is wired after
        // alert.show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        // Runs on cancel and also after either language row, since both call dismiss.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override //This method will be invoked when dismissing the dialog.
            public void onDismiss(DialogInterface dialog) {
                setUpNavigationDrawer();
            }
        });
    }


    /**
     * Arabic opens the drawer from END and any other language from START. For example "ar" gives
     * END and "en" gives START.
     */
    private void openDrawer() {
        if (Utilities.lang.equals("ar"))
            drawer.openDrawer(Gravity.END);
        else
            drawer.openDrawer(Gravity.START);
    }

    /**
     * Uses the same side mapping as openDrawer.
     */
    private void closeDrawer() {
        if (Utilities.lang.equals("ar"))
            drawer.closeDrawer(Gravity.END);
        else
            drawer.closeDrawer(Gravity.START);
    }

    /**
     * Uses the same side mapping, so the check looks at the side the drawer opens from.
     */
    private boolean isDrawerOpen() {
        if (Utilities.lang.equals("ar"))
            return drawer.isDrawerOpen(Gravity.END);
        else
            return drawer.isDrawerOpen(Gravity.START);
    }

    private void addAppToWhitelistApps() {
        Intent intent = new Intent();
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // If the app is already exempt, opens the general battery optimization list. Otherwise it
        // asks for this package directly through a package: URI.
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
        }
        startActivity(intent);
    }
}
