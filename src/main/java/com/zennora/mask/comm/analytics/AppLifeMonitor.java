/*
 * Turns activity lifecycle callbacks for the whole application into foreground and background
 * transitions. Each callback is first passed to every registered AppLifeListener, from the last
 * added to the first, before the monitor updates its own state. A count of started activities,
 * which skips stop/start pairs caused by configuration changes, detects when the last visible
 * activity stops. The first resume after a start while the screen is interactive announces the
 * foreground. The most recently created activity is held weakly for getCurrentActivity.
 */
package com.zennora.mask.comm.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zennora.mask.comm.badge.MessageBadgeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppLifeMonitor implements Application.ActivityLifecycleCallbacks {
    private static AppLifeMonitor instance;
    /**
     * Activities started and not yet stopped. A stop for a configuration change does not decrement
     * it, and the start that follows does not increment it.
     */
    private int foregroundActivityCount = 0;
    private List<AppLifeListener> listeners = new ArrayList<>(0);
    /**
     * Set by a configuration-change stop and consumed by the very next start.
     */
    private boolean isChangingConfigActivity = false; //当前Activity是否因配置变化（如横竖屏）而重建
    /**
     * Armed in onActivityStarted and cleared in onActivityResumed only after the foreground has
     * been announced.
     */
    private boolean willSwitchToForeground = false;
    private WeakReference<Activity> curActivityWeakReference;
    /**
     * Moves to true only in onActivityResumed and back to false only in onActivityStopped, so each
     * transition is announced once.
     */
    private boolean isForegroundNow = false;

    public static AppLifeMonitor get() {
        if (instance == null) {
            throw new IllegalStateException("you must call init first!");
        }
        return instance;
    }

    public static void init(@NonNull Application application) {
        if (instance != null) {
            return;
        }
        instance = new AppLifeMonitor();
        application.registerActivityLifecycleCallbacks(instance);
    }

    /**
     * Uses isInteractive on API 20 and above and isScreenOn below. Returns false when no
     * PowerManager is available, which delays the foreground switch.
     */
    private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (null == powerManager) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 20) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    public void addListener(AppLifeListener listener) {
        this.listeners.add(listener);
    }

    @Nullable
    public Activity getCurrentActivity() {
        if (curActivityWeakReference == null) {
            return null;
        } else {
            return curActivityWeakReference.get();
        }
    }

    public boolean isForegroundNow() {
        return isForegroundNow;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Walking backwards lets a listener remove itself during the callback without another
        // listener being skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivityCreated(activity, savedInstanceState);
        }
        // Updated on create, not on resume. The reference does not keep the activity alive, so
        // getCurrentActivity can return null after it is collected.
        curActivityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivityResumed(activity);
        }

        // If the screen is not interactive, the flag stays armed and a later resume can still
        // announce the foreground.
        if (willSwitchToForeground && isInteractive(activity)) {
            isForegroundNow = true;
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onForegroundChanged(isForegroundNow);
            }

            //清除角标
            MessageBadgeHelper.clearBadgeRx();
        }
        if (isForegroundNow) {
            willSwitchToForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivityStarted(activity);
        }

        // Arms the foreground switch on the first start from zero, or on any start while not yet
        // in the foreground.
        if (foregroundActivityCount == 0 || !isForegroundNow) {
            willSwitchToForeground = true;
        }
        if (isChangingConfigActivity) {
            isChangingConfigActivity = false;
        } else {
            foregroundActivityCount++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onActivityStopped(activity);
        }

        // Rotation example: the stop sets the flag and leaves the count at 1, and the recreated
        // activity's start clears it. The count stays 1 and no background event fires.
        if (activity.isChangingConfigurations()) {
            isChangingConfigActivity = true;
        } else {
            foregroundActivityCount--;
            // Background is announced only on the drop to zero while in the foreground, so a
            // repeat cannot fire.
            if (foregroundActivityCount == 0 && isForegroundNow) {
                isForegroundNow = false;
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onForegroundChanged(isForegroundNow);
                }
            }
        }
    }

    public void removeListener(AppLifeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty default callbacks, so a listener overrides only what it needs.
     */
    public static abstract class AppLifeListener {
        protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        protected void onActivityDestroyed(Activity activity) {
        }

        protected void onActivityPaused(Activity activity) {
        }

        protected void onActivityResumed(Activity activity) {
        }

        protected void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        protected void onActivityStarted(Activity activity) {
        }

        protected void onActivityStopped(Activity activity) {
        }

        protected void onForegroundChanged(boolean isForegroundNow) {
        }
    }
}
