/*
 * Runs one third-party login chosen by name and reports the outcome to the calling package.
 * onCreate reads JSON parameters and the caller's package from the intent, builds a ThirdLogin by
 * reflection, and starts it. QQ and Weibo flows then get their listener or SSO handler, and
 * onActivityResult forwards the platform's reply to them. Results go through callback, which sends
 * a third_login response and finishes. A one-second timer closes the activity if the login still
 * has no result.
 */
package com.elbebex.auth.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.elbebex.auth.callback.LoginCallback;
import com.elbebex.auth.stub.WkSDKResp;
import com.elbebex.auth.thirdlogin.QQLogin;
import com.elbebex.auth.thirdlogin.ThirdLogin;
import com.elbebex.auth.thirdlogin.WBLogin;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zennora.openapi.common.log.WkLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONObject;

public class ThirdLoginActivity extends Activity {
    String thirdType;
    ThirdLogin thirdLogin;
    String pkg;
    private SsoHandler ssoHandler;


    private Handler handler;
    /**
     * Posted in onResume. If the activity stays in front for a full second and the login has no
     * result, it finishes without sending any response.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (thirdLogin != null && !thirdLogin.isHasResult()) {
                finish();
            }
        }
    };
    private String fromSource;
    private BaseUiListener mQQLoginListener;
    /**
     * Sends to the package in pkg, and loginType repeats the requested thirdType. data must be a
     * String or null, because it is cast.
     */
    private LoginCallback callback = new LoginCallback() {
        @Override
        public void run(int retCode, String retMsg, Object data) {
            final WkSDKResp resp = new WkSDKResp("third_login");
            resp.mRetCode = retCode;
            resp.mData = (String) data;
            resp.mRetMsg = retMsg;
            resp.loginType = thirdType;
            WkSDKResp.send(ThirdLoginActivity.this, pkg, resp);
            finish();
        }
    };

    /**
     * The class is found by name: a thirdType of QQ loads com.elbebex.auth.thirdlogin.QQLogin. It
     * needs a public (String, Activity) constructor and must be a ThirdLogin. A missing class, a
     * missing constructor or a failed cast each return null.
     */
    private ThirdLogin createThirdLogin(String from, String thirdType) {
        ThirdLogin thirdLogin = null;
        try {
            Class<?> loginClazz = Class.forName("com.elbebex.auth.thirdlogin." + thirdType + "Login");
            Class[] params = new Class[]{String.class, Activity.class};
            Constructor<?> constructor = loginClazz.getConstructor(params);
            thirdLogin = (ThirdLogin) constructor.newInstance(from, this);
            thirdLogin.setCallback(this.callback);
        } catch (Exception e) {
            return null;
        }
        return thirdLogin;
    }

    /**
     * putOpt leaves out null fields. Any exception is ignored, and the JSON built up to that point
     * is returned.
     */
    private static String errorToJson(UiError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("errorCode", error.errorCode);
            jsonObject.putOpt("errorMessage", error.errorMessage);
            jsonObject.putOpt("errorDetail", error.errorDetail);
        } catch (Exception ignored) {
        }
        return jsonObject.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thirdLogin instanceof WBLogin) {
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        if (thirdLogin instanceof QQLogin) {
            // Only these two request codes are handed to the QQ SDK, which then calls
            // mQQLoginListener.
            if (requestCode == 11101 || requestCode == 10102) {
                Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // third_login_params is JSON holding thirdType and an optional fromSource, which defaults
        // to third_empty.
        final String paramsString = intent.getStringExtra("third_login_params");
        this.pkg = intent.getStringExtra("pkg");

        try {
            JSONObject paramsObject = new JSONObject(paramsString);
            this.fromSource = paramsObject.optString("fromSource", "third_empty");
            this.thirdType = paramsObject.optString("thirdType");
            if (TextUtils.isEmpty(this.thirdType)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
        this.thirdLogin = createThirdLogin(this.fromSource, this.thirdType);
        // When no login can be built, the activity finishes without sending any response.
        if (this.thirdLogin == null) {
            finish();
            return;
        } else {
            this.thirdLogin.doLogin();
        }
        if (thirdLogin instanceof WBLogin) {
            ssoHandler = new SsoHandler(this);
            ((WBLogin) thirdLogin).setSsoHandler(ssoHandler);
        }

        if (thirdLogin instanceof QQLogin) {
            mQQLoginListener = new BaseUiListener();
            ((QQLogin) thirdLogin).setQQLoginListener(mQQLoginListener);
        }

        thirdLogin.getSupportType();
        // Created last. If onCreate returned early, handler stays null, and onResume posts no
        // timer.
        this.handler = new Handler();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.thirdLogin != null) {
            this.thirdLogin.onRelease();
        }

        if (this.handler != null) {
            handler.removeCallbacks(this.timeoutTask);
        }

        this.callback = null;
        this.timeoutTask = null;

        this.handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.handler != null) {
            // The countdown restarts each time the activity comes back to the front, and onPause
            // cancels it.
            this.handler.postDelayed(this.timeoutTask, 1000);
        }
    }

    /**
     * Maps QQ SDK events to ThirdLogin.callback status values: 2 on cancel, 1 on completion with
     * the response text, and 0 on error with its message and detail. Each event is also recorded
     * with loginType qq.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {
            thirdLogin.callback(2, "", "");
            FunDC.onEvent("THIRD_LOGIN_ERR_USER_CANCEL",
                    FunDC.genExt("loginType", "qq"));
        }

        @Override
        public void onComplete(Object response) {
            // A null response is ignored, so no result reaches thirdLogin, and only the timeout
            // can close the activity.
            if (null == response) {
                return;
            }
            WkLog.d("Login", response.toString());
            thirdLogin.callback(1, "", response.toString());

            FunDC.onEvent("FUNID_THIRD_LOGIN_AUTH_SUC",
                    FunDC.genExt("loginType", "qq"));
        }

        @Override
        public void onError(UiError e) {
            thirdLogin.callback(0, e.errorMessage, e.errorDetail);
            HashMap<String, String> ext = FunDC.genExt("loginType", "qq");
            ext.put("param", errorToJson(e));
            FunDC.onEvent("THIRD_LOGIN_ERR_USER_CANCEL", ext);
        }
    }
}
