// Stand-in for the in-house response logger com.logger.core.ResponseLogger: writes each server answer to logcat.
package com.logger.core;

import android.util.Log;

public class ResponseLogger {

    public static void log(String response) {
        Log.d("ResponseLogger", String.valueOf(response));
    }
}
