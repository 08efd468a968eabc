/*
 * Contract for a pluggable debug component: the API mode to use, a hook on app entry, and opening
 * a debug screen.
 */
package com.zennora.mask.comm.debug;

import android.app.Activity;

public interface IWemeetDebug {

    int getApiMode();

    void onAppEnter();

    void startDebugActivity(Activity activity);
}
