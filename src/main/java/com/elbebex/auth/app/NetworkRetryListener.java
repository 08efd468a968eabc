/*
 * Continue button of the mobile-data confirmation. It checks again that a network is available
 * before calling startDownload, and reports code 1006 if the connection was lost while the dialog
 * was open.
 */
package com.elbebex.auth.app;

import android.content.DialogInterface;

import com.elbebex.auth.sdk.NetworkUtil2;

final class NetworkRetryListener implements android.content.DialogInterface.OnClickListener {
    final WkApiProxy api;

    NetworkRetryListener(WkApiProxy api) {
        this.api = api;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // check network
        if (NetworkUtil2.isNetworkAvailable(api.activity)) {
            api.startDownload();
        } else {
            api.callback.run(1006, null, null);
        }
    }
}
