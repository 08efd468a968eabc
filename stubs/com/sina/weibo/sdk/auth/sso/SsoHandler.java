// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): single sign-on through the Weibo app, which is not
// present; results coming back to the activity are kept for the caller.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {
    private final Activity activity;
    private Intent lastResult;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        lastResult = resultCode == Activity.RESULT_OK ? data : null;
    }
}
