package com.selvivo.micro.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.NetworkType;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selvivo.micro.R;
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.MyLocationUpdateControl;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.fragments.MapHomeFragment;

/**
 * Collects fused location fixes and sends them through MyLocationUpdateControl. Each accepted fix
 * ends the service with stopSelf, and AlarmReceiver starts it again later; a fix less accurate than
 * the limit is not sent, and the service waits for the next one. The static fields
 * outlive a single service instance within the process.
 */
public class MyLocationUpdateService extends Service implements com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    public static Location myCurrentLocation, myPreviousBestLocation;
    /**
     * A driverId of -1 means the values have not yet been loaded from preferences. Status 2 is the
     * default in several preference reads, and in onDestroy it suppresses the final send.
     */
    public static Integer oldStatus = Keys.DRIVER_STATUS_OFFLINE, driverId = -1, duration = 1;
    public static int currentStatus;
    private static final String TAG = "MyLocationUpdateService";
    /**
     * 120000 ms is the age window that isBetterLocation uses.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private int discardedAccuracy;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "Bind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client connects asynchronously, and location updates begin only in onConnected.
        buildGoogleApiClient();
        createLocationRequest();

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "myChannel")
                        .setSmallIcon(R.drawable.ic_notif2)
                        .setContentTitle(getString(R.string.your_location_is_sent))
                        .setColor(ContextCompat.getColor(this, R.color.green))
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentText(Utilities.getCurrentDateTime());

        // From API 26 a notification posted to "myChannel" needs that channel to exist. Creating a
        // channel that already exists is allowed by the platform.
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence name = "channel_name";
            String description = "channel_description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("myChannel", name, importance);
            mChannel.setDescription(description);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationManagerCompat notMan = NotificationManagerCompat.from(this);
        // Any earlier notification with id KEY_NOTIFICATION_ID is cancelled before reposting, so the
        // text shows this start's time. The foreground notification uses the separate id 1.
        notMan.cancel(Keys.KEY_NOTIFICATION_ID);
        notMan.notify(Keys.KEY_NOTIFICATION_ID, mBuilder.build());
        startForeground(1, mBuilder.build());
        // After a kill the system may recreate the service with a null intent. The intent is not
        // read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Destroy");
        MyLocationUpdateControl myLocationUpdateControl = new MyLocationUpdateControl();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A final point is sent only if a fix exists, the app is not exiting, sending is on, and
        // the status is not 2 and has changed since the last point, which onLocationChanged has
        // sent already. oldStatus then follows the status that was sent.
        if (myCurrentLocation != null && !sharedPreferences.getBoolean("pref_flag_exit_app", false)) {
            if (currentStatus != Keys.DRIVER_STATUS_OFFLINE && currentStatus != oldStatus && Utilities.isSendLocationUpdate) {
                Log.e(TAG, "Destroy, if");
                duration = new MapHomeFragment().getDuration(this);
                myLocationUpdateControl.sendData(this, driverId, myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude(), currentStatus, oldStatus, myCurrentLocation.getAccuracy(), duration, myCurrentLocation.getSpeed(), myLocationUpdateControl.getIMEI(this), "Android." + myLocationUpdateControl.getDeviceModel(), myLocationUpdateControl.getOSVersionName(), myLocationUpdateControl.getAppVersionName(this), myLocationUpdateControl.getBatteryLevel(this));
                oldStatus = currentStatus;
            }
        }
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        myLocationUpdateControl.dismissPushNotif(this);
        myCurrentLocation = null;
        // With no saved status the default is 2, so the ongoing notification is removed.
        if (sharedPreferences.getInt("pref_current_status", Keys.DRIVER_STATUS_OFFLINE) == Keys.DRIVER_STATUS_OFFLINE) {
            NotificationManagerCompat notMan = NotificationManagerCompat.from(this);
            notMan.cancel(Keys.KEY_NOTIFICATION_ID);
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // A start while the service runs replaces the client, so the earlier one stops its updates
        // and disconnects first.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(Keys.CONST_LOCATION_UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(Keys.CONST_LOCATION_UPDATE_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        Log.e(TAG, "request_permission, ACCESS_FINE_LOCATION: " + (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        Log.e(TAG, "request_permission, ACCESS_COARSE_LOCATION: " + (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                // A last known fix seeds the first point, but only when no fix has been recorded
                // yet and it is not older than TWO_MINUTES; else the service waits for a fresh one.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (lastLocation != null && myCurrentLocation == null
                        && System.currentTimeMillis() - lastLocation.getTime() <= TWO_MINUTES) {
                    onLocationChanged(lastLocation);
                }
            }
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "onConnected");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "Connection suspended");
        // After a suspension the client reconnects. Updates restart through onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "---------------------------------------------------------------------");
        Log.i(TAG, "onLocationChanged, getAccuracy: " + location.getAccuracy());
        Log.i(TAG, "driverId: " + driverId);
        if (Utilities.mapLoaded) {
            MapHomeFragment.updateMyLocationMarker(location);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The driver id and statuses are read from preferences only once per process, while
        // driverId is still the -1 sentinel.
        if (driverId == -1) {
            driverId = sharedPreferences.getInt("pref_driver_id", -1);
            oldStatus = sharedPreferences.getInt("pref_old_status", Keys.DRIVER_STATUS_OFFLINE);
            currentStatus = sharedPreferences.getInt("pref_current_status", Keys.DRIVER_STATUS_FREE);
        }
        Log.e(TAG, "PREF_OLD_STATUS: " + sharedPreferences.getInt("pref_old_status", Keys.DRIVER_STATUS_OFFLINE));
        Log.e(TAG, "PREF_CURRENT_STATUS: " + sharedPreferences.getInt("pref_current_status", Keys.DRIVER_STATUS_FREE));
        MyLocationUpdateControl myLocationUpdateControl = new MyLocationUpdateControl();
        String imei = null;
        String deviceType = null;
        String osVersion = null;
        String versionName = null;
        Integer batteryLevel = null;
        // On the exit path, values are reloaded from preferences and device details are collected
        // for the last send. Sign-out has already stored -1: the last point then goes out for the
        // driver who signed out.
        if (sharedPreferences.getBoolean("pref_flag_exit_app", false)) {
            int savedDriverId = sharedPreferences.getInt("pref_driver_id", -1);
            if (savedDriverId != -1)
                driverId = savedDriverId;
            Log.i(TAG, "PREF_FLAG_EXIT_APP, driverId: " + driverId);
            Utilities.isSendLocationUpdate = sharedPreferences.getBoolean("pref_is_send_location_updates", false);
            oldStatus = sharedPreferences.getInt("pref_old_status", Keys.DRIVER_STATUS_FREE);
            currentStatus = sharedPreferences.getInt("pref_current_status", Keys.DRIVER_STATUS_OFFLINE);
            imei = myLocationUpdateControl.getIMEI(this);
            deviceType = "Android." + myLocationUpdateControl.getDeviceModel();
            osVersion = myLocationUpdateControl.getOSVersionName();
            versionName = myLocationUpdateControl.getAppVersionName(this);
            batteryLevel = myLocationUpdateControl.getBatteryLevel(this);
        }
        // Only the first point of a session collects device details and uses the first-point
        // accuracy limit. On later points these fields stay null unless the exit flag was set, so
        // sendData gets null device fields.
        if (Utilities.isSendLocationUpdate && myCurrentLocation == null) //First point Start
        {
            imei = myLocationUpdateControl.getIMEI(this);
            deviceType = "Android." + myLocationUpdateControl.getDeviceModel();
            osVersion = myLocationUpdateControl.getOSVersionName();
            versionName = myLocationUpdateControl.getAppVersionName(this);
            batteryLevel = myLocationUpdateControl.getBatteryLevel(this);
            discardedAccuracy = Keys.CONST_ACCURACY_TO_DISCARD_FIRST_POINT;
        }
        else {
            discardedAccuracy = Keys.CONST_ACCURACY_TO_DISCARD_POINT;
        }
        // The chosen fix may be the earlier best one rather than the incoming location.
        myCurrentLocation = getBetterLocation(location, myPreviousBestLocation);
        Log.e(TAG, "isSendLocationUpdate: " + Utilities.isSendLocationUpdate);
        // A point is sent only while sending is on, its accuracy in metres is within the limit,
        // and the app is not exiting.
        if (Utilities.isSendLocationUpdate && myCurrentLocation.getAccuracy() <= discardedAccuracy && !sharedPreferences.getBoolean("pref_flag_exit_app", false)) {
            Log.i(TAG, "condition success");
            MapHomeFragment mapHomeFragment = new MapHomeFragment();
            // The duration is 0 when the status is unchanged. A status change sends the duration
            // from MapHomeFragment.
            if (currentStatus == oldStatus)
                duration = 0;
            else
                duration = mapHomeFragment.getDuration(this);
            myLocationUpdateControl.sendData(this, driverId, myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude(), currentStatus, oldStatus, myCurrentLocation.getAccuracy(), duration, myCurrentLocation.getSpeed(), imei, deviceType, osVersion, versionName, batteryLevel);
            oldStatus = currentStatus;
        } else if (!Utilities.isSendLocationUpdate && sharedPreferences.getBoolean("pref_flag_exit_app", false)) //Last Point After Exiting
        {
            sendOfflineStatus(this, imei, deviceType, osVersion, versionName, batteryLevel);
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
                mGoogleApiClient.disconnect();
            }
        } else if (Utilities.isSendLocationUpdate && !sharedPreferences.getBoolean("pref_flag_exit_app", false)) {
            // The fix is less accurate than the limit, so it is dropped and the updates go on until
            // one is accepted as the session's first point.
            myCurrentLocation = null;
            return;
        }
        // Saving the statuses lets the next start continue from them.
        Utilities.savePreferences(this, "pref_old_status", oldStatus);
        Utilities.savePreferences(this, "pref_current_status", currentStatus);
        // Stopping here triggers onDestroy, which does not send this fix again.
        stopSelf();
    }

    public void sendOfflineStatus(Context context, String imei, String deviceType, String osVersion, String versionName, Integer batteryLevel) {
        MyLocationUpdateControl myLocationUpdateControl = new MyLocationUpdateControl();
        // The exit flag is cleared before sending, so this last point is sent once.
        Utilities.savePreferences(context, "pref_flag_exit_app", false);
        Log.i(TAG, "location update stopped");
        // Any failure, including a missing fix, is logged and swallowed, so the notification below
        // is still dismissed.
        try {
            duration = new MapHomeFragment().getDuration(context);
            myLocationUpdateControl.sendData(this, driverId, myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude(), currentStatus, oldStatus, myCurrentLocation.getAccuracy(), duration, myCurrentLocation.getSpeed(), imei, deviceType, osVersion, versionName, batteryLevel);
        } catch (Exception ex) {
            Log.w(TAG, "Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        myLocationUpdateControl.dismissPushNotif(context);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     * @return The better Location object based on recency and accuracy.
     */
    private Location getBetterLocation(Location location, Location currentBestLocation) {
        return isBetterLocation(location, currentBestLocation) ? location : currentBestLocation;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true; // A new location is always better than no location
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        }

        return false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "Connection failed:" + connectionResult.getErrorCode());
    }

    private void makeAlarm() {
        AlarmManager am =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent startIntent = new Intent(this, MyLocationUpdateService.class);

        PendingIntent pi = PendingIntent.getService(this, 101, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        }
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }
}
