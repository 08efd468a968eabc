/*
 * Turns a result code and message into a login response, sends it to the package that made the
 * request, and then closes the activity.
 */
package com.elbebex.auth.app;

import com.elbebex.auth.callback.LoginCallback;
import com.elbebex.auth.stub.WkSDKResp;

final class H5LoginCallback implements LoginCallback {
    final H5AuthActivity activity;

    H5LoginCallback(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run(int code, String msg, Object obj) {
        // Results are dropped unless the decoded request is a login, and in that case the activity
        // is not finished either.
        if (this.activity.request == null || !"login".equals(this.activity.request.mWhat)) {
            return;
        }
        final WkSDKResp resp = new WkSDKResp("login");
        resp.mRetCode = code;
        // The message fills both the data and the message fields; obj is not used.
        resp.mData = msg;
        resp.mRetMsg = msg;
        WkSDKResp.send(this.activity, this.activity.request.mPackageName, resp);
        this.activity.finish();
    }
}
