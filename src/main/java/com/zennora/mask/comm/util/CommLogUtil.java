package com.zennora.mask.comm.util;

import android.util.Log;

import com.zennora.mask.comm.config.Constants;

/**
 * Trace points: when logging is on, each call logs the calling method.
 */
public class CommLogUtil {

    private static final String TAG = "CommLog";

    static void trace(String tag) {
        if (Constants.isLoggable()) {
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            Log.d(tag, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }

    public static void print() {
        trace(TAG);
    }

    public static void checkDebug() {
        trace(TAG);
    }

    public static void log() {
        trace(TAG);
    }
}
