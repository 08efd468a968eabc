/*
 * Status bar setup that passes the activity unchanged to SystemUiHelper.immersiveStatusBar.
 */
package com.zennora.mask.comm.util;

import android.app.Activity;

public class StatusBarUtils {

    public static void setStatusBar(Activity activity) {
        SystemUiHelper.immersiveStatusBar(activity);
    }
}
