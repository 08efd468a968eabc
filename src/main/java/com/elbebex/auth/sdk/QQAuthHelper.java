/*
 * Keeps one Tencent client, created on first use from the QQ app id and the application context,
 * and uses it for login and for the install check.
 */
package com.elbebex.auth.sdk;

import android.app.Activity;

import com.elbebex.auth.assit.ThirdAPPID;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zennora.openapi.common.WKCommon;

public final class QQAuthHelper {
    private static Tencent tencent;

    private static Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(ThirdAPPID.getQQAPPID(), WKCommon.getInstance().getApplication());
        }
        return tencent;
    }

    public static void login2(Activity activity, IUiListener listener) {
        // A still-valid session is logged out first, so every login2 starts a new authorization
        // with scope all.
        if (getTencent().isSessionValid()) getTencent().logout(activity);
        getTencent().login(activity, "all", listener);
    }

    public static boolean isQqInstalled() {
        return getTencent().isQQInstalled(WKCommon.getInstance().getApplication());
    }
}
