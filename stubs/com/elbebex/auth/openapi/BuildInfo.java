// Stand-in for the login SDK (com.elbebex.auth.openapi.BuildInfo): this is a release build of the SDK.
package com.elbebex.auth.openapi;

public class BuildInfo {

    public static boolean getDebuggable() {
        return false;
    }
}
