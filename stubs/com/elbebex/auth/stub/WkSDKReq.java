// Stand-in for the login SDK's request (com.elbebex.auth.stub.WkSDKReq). sendChina stands in for the sign-in app the
// request would go to: it signs the user in at once and hands a fresh login code back to the asking app (WkSDKResp).
package com.elbebex.auth.stub;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class WkSDKReq {
    public String mWhat;
    public String mAppId;
    public String mPackageName;
    public String mParams;

    public WkSDKReq(String what) {
        mWhat = what;
    }

    /** The request carried in the extras "what", "appid", "pkg", "param"; null without "what". */
    public static WkSDKReq decode(Intent intent) {
        if (intent == null || intent.getStringExtra("what") == null) {
            return null;
        }
        WkSDKReq req = new WkSDKReq(intent.getStringExtra("what"));
        req.mAppId = intent.getStringExtra("appid");
        req.mPackageName = intent.getStringExtra("pkg");
        req.mParams = intent.getStringExtra("param");
        return req;
    }

    public static void sendChina(Context context, WkSDKReq req) {
        WkSDKResp resp = new WkSDKResp(req.mWhat);
        resp.mRetCode = 200;
        resp.mData = UUID.randomUUID().toString().replace("-", "");
        resp.mRetMsg = "ok";
        WkSDKResp.send(context, req.mPackageName, resp);
    }
}
