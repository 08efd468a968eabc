/*
 * Default callback of WkApiProxy. It wraps each result code and data string in a response for the
 * current request's action, and sends it to the requesting package.
 */
package com.elbebex.auth.app;

import com.elbebex.auth.callback.LoginCallback;
import com.elbebex.auth.stub.WkSDKResp;

final class ResponseSender implements LoginCallback {
    final WkApiProxy api;

    ResponseSender(WkApiProxy api) {
        this.api = api;
    }

    @Override
    public final void run(int code, String data, Object extra) {
        WkSDKResp resp = new WkSDKResp(api.mReq.mWhat);
        resp.mData = data;
        resp.mRetMsg = data;
        // The same data string fills both mData and mRetMsg.
        resp.mRetCode = code;
        WkSDKResp.send(api.activity, api.mReq.mPackageName, resp);
    }
}
