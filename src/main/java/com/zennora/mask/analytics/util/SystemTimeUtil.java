/*
 * Keeps a clock anchored to a time passed in from outside. setSystemTime stores that time together
 * with the monotonic elapsed-since-boot clock, and later reads add the time elapsed since then.
 */
package com.zennora.mask.analytics.util;

import android.os.SystemClock;

public class SystemTimeUtil {

    private static boolean fetchTime;
    private static long serviceTime;
    private static long bootTime;

    public static long getCurrentTimeMillis() {
        return getCurrentTimeMillis(false);
    }

    public static long getCurrentTimeMillis(boolean useServiceTime) {
        long now = System.currentTimeMillis();
        if (isFetchTime() && useServiceTime) {
            // For example, a time set to 1000 at elapsed 500 reads 1300 at elapsed 800. Changing
            // the device clock does not affect this value.
            now = serviceTime + SystemClock.elapsedRealtime() - bootTime;
        }

        return now;
    }

    public static long getPastTime(long createTime) {
        // Uses the device clock, because the no-argument overload never applies the stored time.
        return getCurrentTimeMillis() - createTime;
    }

    public static boolean isFetchTime() {
        return fetchTime;
    }

    public static void setSystemTime(long time) {
        serviceTime = time;
        bootTime = SystemClock.elapsedRealtime();
        fetchTime = true;
    }
}
