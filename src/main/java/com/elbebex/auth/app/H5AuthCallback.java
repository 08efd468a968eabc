/*
 * Passes the author view's results on to the activity's loginCallback: success sends the code with
 * 200, failure sends the message with 1001, and both pass TRUE as the extra object.
 */
package com.elbebex.auth.app;

import com.elbebex.auth.assit.WkAuthCallback;

final class H5AuthCallback implements WkAuthCallback {
    final H5AuthActivity activity;

    H5AuthCallback(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String code) {
        this.activity.loginCallback.run(200, code, Boolean.TRUE);
    }

    @Override
    public final void onFailed(String msg) {
        this.activity.loginCallback.run(1001, msg, Boolean.TRUE);
    }

}
