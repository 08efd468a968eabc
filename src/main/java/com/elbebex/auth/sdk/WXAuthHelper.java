/*
 * Keeps one WeChat API client, created on first use and registered with the app id at that moment,
 * and uses it to check whether WeChat can be used.
 */
package com.elbebex.auth.sdk;

import com.elbebex.auth.assit.ThirdAPPID;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennora.openapi.common.WKCommon;

public final class WXAuthHelper {
    private static IWXAPI wxApi;

    private static IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(WKCommon.getInstance().getApplication(), ThirdAPPID.getWXAPPID(), true);
            if (wxApi != null) wxApi.registerApp(ThirdAPPID.getWXAPPID());
        }
        return wxApi;
    }

    public static boolean isWxAvailable() {
        // Needs both conditions: the app must be installed, and the API level it supports must be
        // at least the SDK's MIN_SDK_INT.
        return getWxApi().isWXAppInstalled() && getWxApi().getWXAppSupportAPI() >= Build.MIN_SDK_INT;
    }

}
