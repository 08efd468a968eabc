/*
 * Returns a new WkApiProxy bound to the given activity on every call.
 */
package com.elbebex.auth.app;

import android.app.Activity;

import com.elbebex.auth.openapi.IWkAPI;

public final class WkAPIFactory {
    public static IWkAPI create(Activity activity) {
        return new WkApiProxy(activity);
    }
}
