/*
 * Keeps the push connection alive as a started, unbound service. onCreate promotes it to a
 * foreground service and obtains the shared PushManager; each start command calls push.onStart,
 * and onDestroy calls onDestory and removes the foreground notification.
 */
package com.zennora.mask.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.core.IPush;
import com.zennora.mask.push.core.PushManager;
import com.zennora.mask.push.util.NotificationUtil;

/**
 * 后台PUSH服务
 */
public class PushServcie extends Service {

    private static final String TAG = "ljj_" + PushServcie.class.getSimpleName();

    private IPush push;

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.i(TAG, "onCreate");
        // Must run before push use begins; on Android O and later this starts the foreground
        // state.
        NotificationUtil.serviceBindForeground(this);

        push = PushManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        push.onDestory();
        NotificationUtil.serviceUnbindForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.i(TAG, "onStartCommand");

        push.onStart();

        // Asks the system to recreate the service after it is killed, which calls onStartCommand
        // again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
