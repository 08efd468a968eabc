/*
 * Payment helpers: one returns the API object WkAPIFactory creates for an activity, and the other
 * returns a "pay" request with the app id already filled from WKCommon, leaving the payment fields
 * for the caller.
 */
package com.elbebex.auth.openapi;

import android.app.Activity;

import com.elbebex.auth.app.WkAPIFactory;
import com.zennora.openapi.common.WKCommon;

public class WkPay {

    private static boolean isInit = false;

    public static synchronized IWkAPI createPayAPI(Activity activity) {
        return WkAPIFactory.create(activity);
    }

    private static synchronized void init() {
        isInit = true;
    }

    public static synchronized WkSDKParams createPayRequest() {
        WkSDKParams req = new WkSDKParams("pay");
        req.mAppId = WKCommon.getInstance().getAppId();
        return req;
    }
}
