/*
 * Handles the confirm button of the download prompt built by WkApiProxy.handleDownloadState. It
 * records a click event whose kind depends on whether the companion app is installed, then checks
 * connectivity. With no network it reports code 1006. On a mobile connection it asks again through
 * a second dialog whose buttons lead to NetworkRetryListener or CancelClickListener. On Wi-Fi it
 * starts the download at once.
 */
package com.elbebex.auth.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elbebex.auth.assit.ResourceIdLookup;
import com.elbebex.auth.sdk.NetworkUtil2;

final class DownloadDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final WkApiProxy api;

    DownloadDialogClickListener(WkApiProxy api) {
        this.api = api;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ok to download there
        FunDC.onEvent(api.isWkAppInstalled() ? FunDC.PAY_DOWN_C_I :
                FunDC.PAY_DOWN_C_NI, FunDC.genExt("param",
                WkApiProxy.buildParamsJson(api.mReq)));
        // Any network type passes this check; the type tests below decide between prompting and
        // downloading.
        if (NetworkUtil2.isNetworkAvailable(api.activity)) {
            ConnectivityManager cm = (ConnectivityManager) api.activity.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean isMobile = (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
            if (isMobile) {
                int titleId = ResourceIdLookup.getResId(api.activity, "string",
                        "auth_alert_title");
                int msgId = ResourceIdLookup.getResId(api.activity, "string",
                        "auth_download_network");
                int yesId = ResourceIdLookup.getResId(api.activity, "string",
                        "auth_ssl_continue");
                int noId = ResourceIdLookup.getResId(api.activity, "string",
                        "auth_ssl_cancel");

                AlertDialog.Builder builder = new AlertDialog.Builder(api.activity);
                builder.setTitle(api.activity.getString(titleId));
                builder.setMessage(api.activity.getString(msgId));
                // The labels are crossed over: the negative button shows the continue text and
                // retries the download, while the positive button shows the cancel text and
                // reports 1006.
                builder.setNegativeButton(api.activity.getString(yesId), new NetworkRetryListener(api));
                builder.setPositiveButton(api.activity.getString(noId), new CancelClickListener(api));
                builder.show();
            }

            // Connectivity is read a second time. When the active type is mobile this test fails,
            // so the download then waits for the dialog's continue button.
            cm = (ConnectivityManager) api.activity.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
            boolean isWifi = (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
            if (isWifi) {
                api.startDownload();
            }
        } else {
            api.callback.run(1006, null, null);
        }
    }
}
