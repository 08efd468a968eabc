/*
 * Static login entry points that build a WkSDKParams with the app id from WKCommon and the
 * caller's package name, then send it through the API object WkAPIFactory creates for the
 * activity. Both login methods return silently until init has been called.
 */
package com.elbebex.auth.openapi;

import android.app.Activity;
import android.text.TextUtils;

import com.elbebex.auth.app.WkAPIFactory;
import com.zennora.openapi.common.WKCommon;

public class WkLogin {

    private static boolean isInit = false;

    public static synchronized void init() {
        isInit = true;
    }

    /**
     * Sends a "third_login" request that carries the given login type and scope unchanged.
     */
    public static synchronized void login(Activity activity, String thirdLoginType, String scope)     {
        if (!isInit)  return;
        WkSDKParams mReq = new WkSDKParams("third_login");
        mReq.mScope = scope;
        mReq.mThirdLoginType = thirdLoginType;
        mReq.mAppId = WKCommon.getInstance().getAppId();
        mReq.mPackageName = activity.getPackageName();
        WkAPIFactory.create(activity).sendReq(mReq);
    }

    public static synchronized void login(Activity activity, String... scope) {
        if (!isInit)  return;
        WkSDKParams mReq = new WkSDKParams("login");
        // Only the first scope is used, and it falls back to "BASE". For example, login(a, "",
        // "X") sends "BASE" and drops "X".
        if (scope == null || scope.length == 0 || TextUtils.isEmpty(scope[0])) {
            scope = new String[] {"BASE"};
        }

        mReq.mScope = scope[0];
        mReq.mAppId = WKCommon.getInstance().getAppId();
        mReq.mPackageName = activity.getPackageName();
        WkAPIFactory.create(activity).sendReq(mReq);
    }
}
