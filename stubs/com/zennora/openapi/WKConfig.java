// Stand-in for the maker's SDK core setup (com.zennora.openapi.WKConfig): keeps the app, its id and channel for the SDK parts.
package com.zennora.openapi;

import android.app.Application;
import android.content.Context;

import com.zennora.openapi.common.WKCommon;

public class WKConfig {

    public static void init(Context context, String appId, String secret1, String secret2, String secret3, String channel) {
        WKCommon.getInstance().init((Application) context.getApplicationContext(), appId, channel);
    }
}
