/*
 * Keeps the screen size read from an activity in static fields, falling back to the system display
 * metrics while they are still 0. It also converts dp to pixels.
 */
package com.zennora.mask.comm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, taken from the first activity (system metrics until then), and dp to px.
 */
public class ScreenUtils {

    private static int screenWidth;
    private static int screenHeight;

    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        // A value of 0 means initScreenSize has not run yet.
        return screenWidth > 0 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float dip2px(Context context, float dp) {
        // Adds 0.5 so a later int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 28.0, cast to 28, and 10 dp at 1.5 gives 15.5, cast to 15.
        return dp * context.getResources().getDisplayMetrics().density + 0.5F;
    }
}
