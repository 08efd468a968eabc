/*
 * Records a cancel event, with the current request's params as JSON, when the download prompt is
 * dismissed; no callback result is sent.
 */
package com.elbebex.auth.app;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final WkApiProxy api;

    DownloadCancelListener(WkApiProxy api) {
        this.api = api;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        FunDC.onEvent(FunDC.PAY_DOWN_CC, FunDC.genExt("param",
                WkApiProxy.buildParamsJson(api.mReq)));
    }
}
