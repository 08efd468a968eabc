package com.zennora.mask.push;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import androidx.work.a;
import androidx.work.b;
import androidx.work.impl.b.j;
import androidx.work.impl.g;
import androidx.work.k;

import com.zennora.mask.comm.IModuleLoader;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.core.PushWork;
import com.zennora.mask.push.service.PushServcie;

import java.util.Arrays;
import java.util.UUID;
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
            g.a(application, new a.a_2().a());
            b constraints = new b.a().a();
            k.a builder = new androidx.work.g.a(PushWork.class, TimeUnit.SECONDS);
            builder.c.j = constraints;
            builder = builder.a();
            k work = builder.b();
            // give the builder a fresh id and its own copy of the work spec
            builder.b = UUID.randomUUID();
            builder.c = new j(builder.c);
            builder.c.a = builder.b.toString();
            androidx.work.j workManager = g.a();
            // Fails fast with a descriptive error instead of dropping the work request.
            if (workManager == null) {
                throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
            }
            workManager.a(Arrays.asList(work));
        } else {
            // On these older versions ContextCompat starts the service as an ordinary started
            // service.
            ContextCompat.startForegroundService(application, new Intent(application, PushServcie.class));
        }
    }
}
