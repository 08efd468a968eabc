package com.zennora.mask.push;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zennora.mask.comm.IModuleLoader;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.core.PushWork;
import com.zennora.mask.push.service.PushServcie;

import java.util.concurrent.TimeUnit;

/**
 * Starts push delivery: on API 26 and above by enqueuing PushWork, below that by starting
 * PushServcie.
 */
public class PushLoader implements IModuleLoader {
    private static final String TAG = "ljj_" + PushLoader.class.getSimpleName();

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getTag() {
        return "push";
    }

    @Override
    public void init(Application application) {
        AppLog.e(TAG, "init");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The app runs a ":push" process too: the scheduler belongs to the package's own one.
                WorkManager.initialize(application, new Configuration.Builder()
                        .setDefaultProcessName(application.getPackageName()).build());
            } catch (IllegalStateException e) {
                // Set up already by an earlier Application of this process (the test host makes
                // one per test).
                AppLog.e(TAG, e.getMessage());
            }
            Constraints constraints = new Constraints.Builder().build();
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(PushWork.class,
                    PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS / 1000, TimeUnit.SECONDS)
                    .setConstraints(constraints).build();
            // getInstance fails fast with a descriptive error if WorkManager is not initialized.
            WorkManager workManager = WorkManager.getInstance(application);
            workManager.enqueueUniquePeriodicWork(PushWork.class.getName(),
                    ExistingPeriodicWorkPolicy.KEEP, work);
        } else {
            // On these older versions ContextCompat starts the service as an ordinary started
            // service.
            ContextCompat.startForegroundService(application, new Intent(application, PushServcie.class));
        }
    }
}
