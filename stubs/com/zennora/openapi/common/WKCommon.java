// Stand-in for the maker's SDK common state (com.zennora.openapi.common.WKCommon): what WKConfig.init was given.
package com.zennora.openapi.common;

import android.app.Application;

public class WKCommon {
    private static final WKCommon INSTANCE = new WKCommon();
    private Application application;
    private String appId;
    private String channel;

    public static WKCommon getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appId, String channel) {
        this.application = application;
        this.appId = appId;
        this.channel = channel;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }
}
