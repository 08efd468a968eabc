/*
 * Abstract Application base that sets up shared services each time a process starts. onCreate
 * stores the static instance first, then builds the debug wrapper and initialises WKConfig, stores
 * this application and a new com.c.a.a in static fields of b, and starts ARouter, with logging and
 * debug mode only when Constants allows logging. It then seeds NetworkParams with the saved token,
 * user and location, and adds a Logger adapter. The process is identified by matching its pid
 * against the running-process list. The push process also observes the session. Only the main
 * process starts the lifecycle monitors and saves the activation count.
 */
package com.zennora.mask.comm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.c.a.b;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.squareup.leakcanary.RefWatcher;
import com.zennora.mask.comm.analytics.AppForegroundAnalytics;
import com.zennora.mask.comm.analytics.AppLifeMonitor;
import com.zennora.mask.comm.config.Constants;
import com.zennora.mask.comm.config.WemeetAnalyticsHelper;
import com.zennora.mask.comm.debug.WemeetDebugWrapper;
import com.zennora.mask.comm.location.WemeetLocation;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.AppInfoUtils;
import com.zennora.mask.comm.util.WemeetSetting;
import com.zennora.openapi.WKConfig;

import java.util.List;

public abstract class BaseApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null for any caller that runs before onCreate.
     */
    private static BaseApplication instance;
    /**
     * Created in initProcessNecessary during onCreate; getApiMode, onAppEnter and
     * startDebugActivity dereference it, so they must not be called earlier.
     */
    private WemeetDebugWrapper debug;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 初始化基类统计
     */
    private void initStatistic() {
        // The channel passed last is read from the app's manifest metadata by AppInfoUtils.
        WKConfig.init(this
                , "YOUR_APP_ID"
                , "YOUR_SECRET_1"
                , "YOUR_SECRET_2"
                , "YOUR_SECRET_3"
                , AppInfoUtils.getChannelByMeta(this)
        );
    }

    /**
     * 初始化各个进程需要进行的操作
     */
    private void initProcessNecessary() {
        debug = new WemeetDebugWrapper(this);
        initStatistic();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load when onCreate and later code first touch them.
        MultiDex.install(base);
    }

    public int getApiMode() {
        return debug.getApiMode();
    }

    public SharedPreferences getAppSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when the ActivityManager or its process list is unavailable, or when
     * no entry has this pid; callers then see neither the main nor the push process.
     */
    protected String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) this.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            }
        }
        return processName;
    }

    /**
     * 内部打开链接
     */
    public abstract boolean innerOpenScheme(Context context, Uri uri);

    public boolean isLoggable() {
        return Constants.isLoggable();
    }

    public boolean isMainProcess() {
        // The main process is named exactly after the package.
        return TextUtils.equals(getCurrentProcessName(), getPackageName());
    }

    public boolean isPushProcess() {
        // For a package com.example the push process name is com.example:push.
        return TextUtils.equals(getCurrentProcessName(), getPackageName() + ":push");
    }

    public void onAppEnter() {
        debug.onAppEnter();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so code run during initialisation can already reach
        // getInstance.
        instance = this;

        RefWatcher refWatcher = RefWatcher.DISABLED;
        initProcessNecessary();

        b.a = this;
        b.b = new com.c.a.a(this);

        /*
         * 初始化ARouter
         */
        if (isLoggable()) {
            // ARouter needs openLog and openDebug before init, so they come first.
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
        if (isPushProcess()) {
            //全局监听Session
            NetworkParams.observeSession();
        }

        //初始化网络参数
        NetworkParams.initSession(WemeetSetting.getToken(), WemeetSetting.getUser());
        WemeetLocation wemeetLocation = WemeetSetting.getWemeetLocation();
        if (wemeetLocation != null) {
            NetworkParams.setLocationParams(wemeetLocation.getLatitude(), wemeetLocation.getLongitude());
        }

        PrettyFormatStrategy loggerConfig = PrettyFormatStrategy.newBuilder().tag("mask_logger").build();
        // Checks Constants.isLoggable on each log call, so output follows the current value and
        // not the value at startup.
        Logger.addLogAdapter(new AndroidLogAdapter(loggerConfig) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return Constants.isLoggable();
            }
        });

        //初始化统计
        int activateCount = WemeetSetting.getAppActivateCount() + 1;
        // The stored count plus one is reported in every process. For example, a stored 4 becomes
        // 5 here in each process, but only the main process writes 5 back below.
        WemeetAnalyticsHelper.setAppActivatetCount(activateCount);

        // Lifecycle tracking and the count write run only in the main process. AppLifeMonitor must
        // be initialised before AppForegroundAnalytics, because the latter calls
        // AppLifeMonitor.get.
        if (isMainProcess()) {
            AppLifeMonitor.init(this);
            AppForegroundAnalytics.init(this);
            WemeetSetting.saveAppActivateCount(activateCount);
        }
    }

    public void startDebugActivity(Activity activity) {
        debug.startDebugActivity(activity);
    }

}
