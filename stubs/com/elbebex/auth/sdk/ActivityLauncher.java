// Stand-in for the login SDK's UI helpers (com.elbebex.auth.sdk.ActivityLauncher): start an activity, toast, title bar
// height, and calling a WebSettings setter by name.
package com.elbebex.auth.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.Toast;

import com.zennora.openapi.common.log.WkLog;

import java.lang.reflect.Method;

public class ActivityLauncher {

    public static void launch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WkLog.e(e);
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The theme's action bar height, else 48dp. */
    public static int getTitleBarHeight(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height > 0 ? height : (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** Calls settings.method(arg) for a one-argument setter; arg's boxed type is unboxed. */
    public static void callSettingMethod(Object settings, String method, Object arg) throws Exception {
        for (Method m : settings.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == 1) {
                m.invoke(settings, arg);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }
}
