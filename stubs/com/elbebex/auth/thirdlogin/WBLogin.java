// Stand-in for the login SDK's Weibo sign-in (com.elbebex.auth.thirdlogin.WBLogin): the Weibo app is not present, so
// the sign-in fails at once.
package com.elbebex.auth.thirdlogin;

import android.app.Activity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WBLogin extends ThirdLogin {
    private SsoHandler ssoHandler;

    public WBLogin(String from, Activity activity) {
        super(from, activity);
    }

    public void setSsoHandler(SsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    @Override
    public void doLogin() {
        callback(0, "Weibo sign-in is not available", null);
    }

    @Override
    public String getSupportType() {
        return "WB";
    }
}
