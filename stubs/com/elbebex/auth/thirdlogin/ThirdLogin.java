// Stand-in for the login SDK's third-party sign-in (com.elbebex.auth.thirdlogin.ThirdLogin): one sign-in kind, loaded as
// com.elbebex.auth.thirdlogin.<type>Login(String from, Activity); its answer goes once to the LoginCallback.
package com.elbebex.auth.thirdlogin;

import android.app.Activity;

import com.elbebex.auth.callback.LoginCallback;

public abstract class ThirdLogin {
    protected final String from;
    protected final Activity activity;
    private LoginCallback callback;
    private boolean hasResult;

    public ThirdLogin(String from, Activity activity) {
        this.from = from;
        this.activity = activity;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public abstract void doLogin();

    public abstract String getSupportType();

    public boolean isHasResult() {
        return hasResult;
    }

    /** code 1 = signed in (data = the answer), 2 = cancelled, 0 = failed. */
    public void callback(int code, String msg, String data) {
        if (hasResult) {
            return;
        }
        hasResult = true;
        if (callback != null) {
            callback.run(code, msg, data);
        }
    }

    public void onRelease() {
        callback = null;
    }
}
