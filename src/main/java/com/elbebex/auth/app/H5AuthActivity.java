/*
 * Shows a web-view login for a request decoded from the launching intent, and sends the result
 * back through loginCallback. onCreate builds the login parameters from the request and registers
 * them with the author view. It then attaches H5AuthCallback, which passes success or failure on
 * to H5LoginCallback. Releasing the back key sends code 1005 along the same path.
 */
package com.elbebex.auth.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elbebex.auth.callback.LoginCallback;
import com.elbebex.auth.openapi.WkH5AuthorView;
import com.elbebex.auth.openapi.WkSDKParams;
import com.elbebex.auth.stub.WkSDKReq;

import org.json.JSONObject;

public class H5AuthActivity extends Activity {
    WkSDKReq request;
    private WkH5AuthorView authorView;

    /**
     * Package-visible so that H5AuthCallback can call the same callback.
     */
    LoginCallback loginCallback = new H5LoginCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request has to be decoded first: mAppId and mParams are read from it below, and
        // H5LoginCallback checks it later.
        this.request = WkSDKReq.decode(this.getIntent());
        this.authorView = new WkH5AuthorView(this);
        WkSDKParams sdkParams = new WkSDKParams("login");
        sdkParams.mAppName = "";
        sdkParams.mAppIcon = "";
        sdkParams.mAppId = this.request.mAppId;
        sdkParams.mPackageName = this.getPackageName();
        sdkParams.mScope = parseScope(this.request.mParams);

        this.authorView.registerApp(sdkParams);
        this.authorView.setAuthorizationCallback(new H5AuthCallback(this));
        this.setContentView(this.authorView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.authorView != null) {
            this.authorView.destory();
        }
        this.authorView = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.loginCallback.run(1005, null, null);
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Returns BASE when params is not valid JSON or has no scope key. For a JSON object whose
     * scope is X, it returns X.
     */
    private static String parseScope(String params) {
        String scope = "BASE";
        try {
            JSONObject object = new JSONObject(params);
            if (object.has("scope")) {
                scope = object.getString("scope");
            }
        } catch (Exception ignored) {
        }
        return scope;
    }
}
