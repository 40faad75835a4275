package com.selvivo.micro.services;

import android.content.Context;
import android.content.Intent;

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
        context.startService(new Intent(getApplicationContext(), MyLocationUpdateService.class));
        return Result.success();
    }
}
