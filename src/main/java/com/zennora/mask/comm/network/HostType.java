/*
 * Names the backend hosts: string keys, plus int ids that RetrofitManagerImpl passes to
 * ApiConfig.getHost to pick the API, WebSocket or analytics base URL.
 */
package com.zennora.mask.comm.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HostType {
    public static final String BASE_HOST = "base_host";
    public static final String WS_HOST = "ws_host";
    public static final String ANALYTICS_HOST = "analytics_host";

    public static final int WEMEET_BASE_HOST = 1; //api接口
    public static final int WEMEET_WS_HOST = 2; //WebSocket
    public static final int WEMEET_ANALYTICS_HOST = 3; //统计接口

    @Retention(RetentionPolicy.SOURCE)
    public @interface HostTypeChecker {

    }
}
