/*
 * Turns two broadcasts into actions on a WkApiProxy. A download-complete broadcast installs the
 * APK only when its id matches the id saved by startDownload and the queried status is successful;
 * in every other case it reports code 1006. An auth message broadcast forwards its auth_sdk_code
 * string with code 1, or reports 1001 when the code is missing or too short.
 */
package com.elbebex.auth.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zennora.openapi.common.log.WkLog;

final class AuthReceiver extends BroadcastReceiver {
    final WkApiProxy api;

    AuthReceiver(WkApiProxy api) {
        super();
        this.api = api;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WkLog.d("get action " + action);
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            FunDC.onEvent(FunDC.PAY_DOWN_FIN, FunDC.genExt("param",
                    WkApiProxy.buildParamsJson(api.mReq)));
            // The -1 default can never match an unset stored id, because getDownloadId returns 0
            // in that case.
            long downloadReqId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long downloadId = WkApiProxy.getDownloadId(api.activity);
            int status = api.queryDownloadStatus();
            // Both tests are needed: the broadcast fires for any finished download, and a matching
            // download may still have failed.
            if (downloadId == downloadReqId && status == DownloadManager.STATUS_SUCCESSFUL) {
                api.installDownloadedApk();

            } else {
                // 失败上报
                api.callback.run(1006, null, null);
            }
        }
        if (action.equals("wifi.intent.action.AUTHSDK_MESSAGE")) {
            String resultCode = (String) intent.getExtras().getSerializable("auth_sdk_code");
            // A code of ten characters or fewer, for example a 6-character string, is treated like
            // a missing code.
            if (!TextUtils.isEmpty(resultCode) && resultCode.length() > 10) {
                api.callback.run(1, resultCode, null);
            } else {
                api.callback.run(1001, null, null);
            }
        }
    }
}
