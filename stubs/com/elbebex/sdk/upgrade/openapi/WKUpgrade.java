// Stand-in for the maker's upgrade SDK (com.elbebex.sdk.upgrade.openapi.WKUpgrade): every check answers "no upgrade"
// (onCheckFinish(null)) on the main thread, to the listener registered when the answer arrives.
package com.elbebex.sdk.upgrade.openapi;

import android.os.Handler;
import android.os.Looper;

public class WKUpgrade {
    private static volatile UpgradeStateListener listener;

    public static void checkUpgrade(boolean isIgnore) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpgradeStateListener l = listener;
                if (l != null) {
                    l.onCheckFinish(null);
                }
            }
        });
    }

    public static void registUpgradeStateListener(UpgradeStateListener l) {
        listener = l;
    }
}
