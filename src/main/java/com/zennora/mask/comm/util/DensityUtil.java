/*
 * Forwards dp-to-px conversion and screen width lookups to ScreenUtils, so both give the same
 * results.
 */
package com.zennora.mask.comm.util;

import android.content.Context;

public class DensityUtil {

    public static float dp2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }
}
