// Stand-in for the in-house logger com.logging.util.ResponseLogger: writes to logcat.
package com.logging.util;

import android.util.Log;

public class ResponseLogger {

    public static void log(String msg) {
        Log.d("ResponseLogger", String.valueOf(msg));
    }
}
