/*
 * Builds and sends a driver's location update and supplies the device details that go with it:
 * battery level, IMEI, OS version, device model and app version. sendData pairs field names from
 * APIs with values in two parallel lists and passes both, with a caller tag, to Uploader.
 * Separately, showPushNotif and dismissPushNotif show and remove one ongoing notification under a
 * fixed id.
 */
package com.selvivo.micro.control;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvivo.micro.R;

import java.util.ArrayList;

public class MyLocationUpdateControl {

    private static String TAG = "MyLocationUpdateControl";
    /**
     * Parallel lists: the key at index i names the value at index i, so each add to one list must
     * be matched by an add to the other in the same order.
     */
    private ArrayList<String> listKeys;
    private ArrayList<Object> listValues;
    /**
     * Shared by show and dismiss, so dismiss cancels exactly the notification that was shown, and
     * showing again replaces it instead of adding a second.
     */
    private static int notifId = 12345; //unique number
    public void sendData(Context ctx, int driver_id,
                         double latitude, double longitude,
                         int currentStatus, int lastStatus,
                         float gpsAccuracy, int duration_msecs,
                         float speed, String imei, String deviceType, String osVersion,
                         String appVersion, Integer battery) {


        // New lists on each call, so a reused instance sends only this update's fields and none
        // from earlier calls.
        this.listKeys = new ArrayList<>();
        this.listValues = new ArrayList<>();
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_DRIVER_ID);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_LAT);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_LNG);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_CURRENT_STATUS);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_OLD_STATUS);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_ACCURACY);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_DURATION);
        this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_SPEED);

        this.listValues.add(driver_id);
        this.listValues.add(latitude);
        this.listValues.add(longitude);
        this.listValues.add(currentStatus);
        this.listValues.add(lastStatus);
        // Accuracy is truncated to a whole number, e.g. 12.7 becomes 12, while speed keeps its
        // float value.
        this.listValues.add((int) gpsAccuracy);
        this.listValues.add(duration_msecs);
        this.listValues.add(speed);
        // The eight fields above are always sent; each of the five below is added only when not
        // null, so an empty string is still sent.
        if (imei != null) {
            this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_IMEI);
            this.listValues.add(imei);
        }
        if (deviceType != null) {
            this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_DEVICE_TYPE);
            this.listValues.add(deviceType);
        }
        if (osVersion != null) {
            this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_OS_VERSION);
            this.listValues.add(osVersion);
        }
        if (appVersion != null) {
            this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_APP_VERSION);
            this.listValues.add(appVersion);
        }
        if (battery != null) {
            Log.e(TAG, "battery:: " + battery);
            this.listKeys.add(APIs.KEY_SEND_LOCATION_UPDATE_BATTERY);
            this.listValues.add(battery);
        } else {
            Log.e(TAG, "battery: " + "null");

        }
        new Uploader(ctx, Keys.CALLER_SEND_LOCATION_UPDATES,
                APIs.SER_SEND_LOCATION_UPDATE, this.listKeys, this.listValues).execute();


    }

    public Integer getBatteryLevel(Context context) {
        
            // With a null receiver this returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything, so nothing has to be unregistered.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Converts the raw level to a percentage with integer division, e.g. level 45 of scale
            // 50 gives 4500 / 50 = 90, and level 1 of scale 3 gives 33.
            return ((level * 100) / scale);

    }

    public void showPushNotif(Context context, String title, String message) {

        // Ongoing and not auto-cancelled, so the user cannot swipe or tap it away; only
        // dismissPushNotif removes it.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif2)
                .setColor(ContextCompat.getColor(context, R.color.green))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText(message);

        final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notifId, builder.build());
    }

    public void dismissPushNotif(Context context) {
        final NotificationManager mNotifyMgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(notifId);
    }

    public String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission and may return null, in which case
        // sendData leaves out the imei field.
        return telephonyManager.getDeviceId();
    }

    public String getOSVersionName() {
        return "" + Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        // Joins maker and model with a dot, e.g. maker "ABC" and model "Z2" give "ABC.Z2".
        return "" + Build.MANUFACTURER + "." + Build.MODEL;
    }

    public String getAppVersionName(Context context) {
        // Starts as "" and stays that way if the package lookup fails, so callers get an empty
        // string rather than null.
        String myVersionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            myVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return myVersionName; // e.g. myVersionName = "1.0"
    }

}
