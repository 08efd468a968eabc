// Stand-in for the login SDK (com.elbebex.auth.openapi.IWkAPI): sends sign-in / pay requests.
package com.elbebex.auth.openapi;

public interface IWkAPI {
    void sendReq(WkSDKParams req);

    boolean isWkAppInstalled();

    boolean isWkAppSupportAPI();

    void onRelease();
}
