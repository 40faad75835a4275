package com.selvivo.micro.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Each run starts the location service once and always reports success, whatever the start does.
 */
public class AlarmWorker extends Worker {
    Context context;
    public AlarmWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // From API 26 a start from the background must go through startForegroundService, and the
        // service then calls startForeground.
        ContextCompat.startForegroundService(context, new Intent(getApplicationContext(), MyLocationUpdateService.class));
        return Result.success();
    }
}
