/*
 * Measures how long the app stays in the foreground and reports it as an APP_SESSION analytics
 * event. As an AppLifeMonitor listener, it marks the entry time when the app comes to the
 * foreground. When the app goes to the background, it uploads leave time minus entry time minus
 * the accumulated reduce time. Reduce time adds up gaps longer than one second between an activity
 * pausing and the same instance resuming or stopping. On crash or exit the current span is saved
 * once to WemeetSetting. The next init uploads that saved value on an IO thread and then resets it
 * to zero.
 */
package com.zennora.mask.comm.analytics;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zennora.mask.comm.config.WemeetAnalyticsHelper;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.WemeetSetting;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AppForegroundAnalytics extends AppLifeMonitor.AppLifeListener {

    private static final String TAG = "logforeground";
    private static AppForegroundAnalytics instance;

    /**
     * Cleared to zero on each switch to the foreground, so it only covers the current foreground
     * span.
     */
    private long appUseReduceTime = 0; //app使用减少的时间
    private int lastPausedActivityHashCode;
    private String lastPausedActivityName;
    private long lastPausedTime;
    private long enterForegroundTime;
    /**
     * Makes saveForegroundDuration act at most once per instance, even if both onCrash and onExit
     * fire.
     */
    private boolean hasExit = false;
    private Context context;

    private AppForegroundAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    private void addAppUseReduceTimeIfNeeded(Activity activity) {
        // Both the class name and the hashCode must match, so a pause by one instance is not
        // closed by another instance of the same activity class.
        if (getActivityName(activity).equals(lastPausedActivityName) && activity.hashCode() == lastPausedActivityHashCode) {
            long now = System.currentTimeMillis();
            // Gaps of one second or less are ignored. For example, a pause at 10000 followed by a
            // resume at 13500 adds 3500, while a resume at 10800 adds nothing.
            if (now - lastPausedTime > 1000) {
                appUseReduceTime += now - lastPausedTime;
            }
        }

        // The pause record is always cleared. A stop that follows a resume of the same activity
        // therefore finds no match and does not count the gap twice.
        lastPausedActivityHashCode = -1;
        lastPausedActivityName = null;
        lastPausedTime = 0;
    }

    /**
     * 程序启动时检查上次使用时长
     */
    private void checkLastForegroundTime() {
        // Observes on Schedulers.io, so reading, uploading and clearing the saved duration run off
        // the calling thread.
        Observable.just("").observeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Reads the duration saved by the previous process's crash or exit; it becomes
                // zero once handled.
                long lastForegroundDuration = WemeetSetting.getForegroundDuration();
                AppLog.d(TAG, "check:" + String.valueOf(lastForegroundDuration));
                uploadForegroundTime(lastForegroundDuration);
                WemeetSetting.setForegroundDuration(0L);
            }
        });
    }

    public static AppForegroundAnalytics get() {
        if (instance == null) {
            throw new IllegalStateException("you must call init first!");
        }
        return instance;
    }

    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    public static void init(Context context) {
        // Repeated calls are ignored, so the listener is registered and the saved duration checked
        // only once.
        if (instance != null) {
            return;
        }
        instance = new AppForegroundAnalytics(context);
        instance.checkLastForegroundTime();
        // AppLifeMonitor.get throws IllegalStateException unless AppLifeMonitor.init has already
        // run.
        AppLifeMonitor.get().addListener(instance);
    }

    private void saveForegroundDuration() {
        if (hasExit) {
            return;
        }
        hasExit = true;
        long now = System.currentTimeMillis();
        // For example, entry at 1000, now 61000 and reduce time 5000 give 55000 ms saved; zero or
        // less saves nothing.
        long stayDurationTime = now - enterForegroundTime - appUseReduceTime;
        if (stayDurationTime <= 0) {
            return;
        }
        AppLog.d(TAG, "save:" + String.valueOf(stayDurationTime));
        WemeetSetting.setForegroundDuration(stayDurationTime);
    }

    private void uploadForegroundTime(long time) {
        // Zero or negative durations are dropped and never sent.
        if (time <= 0) {
            return;
        }
        AppLog.d(TAG, "upload:" + String.valueOf(time));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(WemeetAnalyticsHelper.PARAMS.DURATION, time);
        WemeetAnalyticsHelper.requestEventBehavior(
                WemeetAnalyticsHelper.ACTION.APP
                , WemeetAnalyticsHelper.PAGE.APP_SESSION
                , WemeetAnalyticsHelper.TRIGGER.APP_SESSION_FOREGROUND
                , jsonObject
        );
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.lastPausedActivityName = getActivityName(activity);
        this.lastPausedActivityHashCode = activity.hashCode();
        this.lastPausedTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        addAppUseReduceTimeIfNeeded(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        addAppUseReduceTimeIfNeeded(activity);
    }

    /**
     * 进程crash时调用
     */
    public void onCrash() {
        saveForegroundDuration();
    }

    /**
     * 应用程序退出时调用
     */
    public void onExit() {
        saveForegroundDuration();
    }

    /**
     * 切换前后台时调用
     *
     * @param isForegroundNow 是否处于前台
     */
    @Override
    protected void onForegroundChanged(boolean isForegroundNow) {
        if (isForegroundNow) {
            enterForegroundTime = System.currentTimeMillis();
            appUseReduceTime = 0;
            AppLog.i(TAG, "switch to foreground[" + enterForegroundTime + "]");
        } else {
            if (context != null) {
                // Going to the background also frees Glide's in-memory image cache.
                Glide.get(context).clearMemory();
            }
            long leaveTime = System.currentTimeMillis();
            // Same formula as the crash or exit save, but sent immediately instead of stored.
            long stayDurationTime = leaveTime - enterForegroundTime - appUseReduceTime;
            uploadForegroundTime(stayDurationTime);
            AppLog.i(TAG, "switch to background (reduce time[" + appUseReduceTime + "])");
        }
    }


}
