package com.zennora.mask.comm.util;

import android.util.Log;

import com.zennora.mask.comm.config.Constants;

/**
 * Trace points: when logging is on, each call logs the calling method.
 */
public class CommLogUtil {

    private static final String TAG = "CommLog";

    public static void print() {
        if (Constants.isLoggable()) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
