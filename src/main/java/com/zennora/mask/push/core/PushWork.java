/*
 * Each run of this Worker asks for PushServcie to be started and then reports success.
 * ContextCompat calls startForegroundService on API 26 and above and startService below, and on
 * the newer path the service itself has to call startForeground soon after starting.
 */
package com.zennora.mask.push.core;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zennora.mask.push.service.PushServcie;

/**
 * Periodic work that keeps PushServcie running on API 26 and above.
 */
public class PushWork extends Worker {

    public PushWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ContextCompat.startForegroundService(context, new Intent(context, PushServcie.class));
        // Success is returned as soon as the start request is made, whatever the service does
        // next.
        return Result.success();
    }
}
