// Stand-in for the login SDK's answer (com.elbebex.auth.stub.WkSDKResp): sent to the asking app as an activity intent
// with action ACTION (the app's manifest routes it to its token login page), read back with decode.
package com.elbebex.auth.stub;

import android.content.Context;
import android.content.Intent;

import com.elbebex.auth.sdk.ActivityLauncher;

public class WkSDKResp {
    public static final String ACTION = "com.elbebex.auth.action.RESPONSE";

    public String mWhat;
    public int mRetCode;
    public String mData;
    public String mRetMsg;
    public String loginType;

    public WkSDKResp(String what) {
        mWhat = what;
    }

    public static void send(Context context, String pkg, WkSDKResp resp) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wk_resp_what", resp.mWhat);
        intent.putExtra("wk_resp_code", resp.mRetCode);
        intent.putExtra("wk_resp_data", resp.mData);
        intent.putExtra("wk_resp_msg", resp.mRetMsg);
        intent.putExtra("wk_resp_login_type", resp.loginType);
        ActivityLauncher.launch(context, intent);
    }

    /** The answer carried by the intent, or null when it carries none. */
    public static WkSDKResp decode(Intent intent) {
        if (intent == null || intent.getStringExtra("wk_resp_what") == null) {
            return null;
        }
        WkSDKResp resp = new WkSDKResp(intent.getStringExtra("wk_resp_what"));
        resp.mRetCode = intent.getIntExtra("wk_resp_code", 0);
        resp.mData = intent.getStringExtra("wk_resp_data");
        resp.mRetMsg = intent.getStringExtra("wk_resp_msg");
        resp.loginType = intent.getStringExtra("wk_resp_login_type");
        return resp;
    }
}
