/*
 * Runs when the alarm fires and keeps a repeating chain alive: unless the exit preference is set,
 * it starts MyLocationUpdateService and then schedules the next alarm to this same receiver. Each
 * reschedule also enqueues AlarmWorker, which starts the service once the network is connected.
 * Setting pref_flag_exit_app to true breaks the chain, because no new alarm is set.
 */
package com.selvivo.micro.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.selvivo.micro.control.Keys;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Alarm", "Alarm Receiver");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to false, so a fresh install keeps the chain going.
        if (!sharedPreferences.getBoolean("pref_flag_exit_app", false)) {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(new Intent(context.getApplicationContext(), MyLocationUpdateService.class));
            } else {
                context.startService(new Intent(context.getApplicationContext(), MyLocationUpdateService.class));
            }
            makeAlarm(context);
        }
    }

    private void makeAlarm(Context context) {
        AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent startIntent = new Intent(context, AlarmReceiver.class);

        // Request code 101 and FLAG_UPDATE_CURRENT give the same PendingIntent every time, so
        // cancel removes any earlier alarm and at most one stays pending.
        PendingIntent pi = PendingIntent.getBroadcast(context, 101, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The exact, idle-allowed variant lets the alarm fire in Doze from API 23; older APIs
            // fall back to setExact or set.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +  Keys.CONST_LOCATION_UPDATE_INTERVAL, pi);
        }
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints).build());
    }
}
