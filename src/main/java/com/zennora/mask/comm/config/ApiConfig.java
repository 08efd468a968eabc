/*
 * Chooses the root URL for the base API, web socket or analytics service. getHost first checks the
 * mask.server system property and, when it is set, returns it with a fixed per-service path
 * appended. Otherwise it reads the app's API mode, and a nested switch picks one of twelve URL
 * constants: four per service, one for each mode defined in Constants.
 */
package com.zennora.mask.comm.config;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.network.HostType;

public class ApiConfig {

    public static final String BASE_URL_RD = "http://203.0.113.20/v1/";
    public static final String BASE_URL_ONLINE = "https://api.app-service.example/v1/";
    public static final String BASE_URL_QA = "http://apitest.app-service.example/v1/";
    public static final String BASE_URL_PRE_ONLINE = "http://203.0.113.10/v1/";

    public static final String WS_URL_ONLINE = "https://ws.app-service.example/";
    public static final String WS_URL_RD = "http://203.0.113.20/";
    public static final String WS_URL_QA = "http://wstest.app-service.example/";
    public static final String WS_URL_PRE_ONLINE = "http://203.0.113.10/";

    public static final String ANALYTICS_URL_ONLINE = "https://analytics.app-service.example/";
    public static final String ANALYTICS_URL_QA = "http://analytics-test.app-backend.example/";
    public static final String ANALYTICS_URL_RD = "http://203.0.113.30/test/";
    public static final String ANALYTICS_URL_PRE_ONLINE = "http://203.0.113.10/";

    /**
     * @param serviceType 1 base API, 2 web socket, 3 analytics
     * @return host, or an empty string for an unknown service type or api mode
     */
    public static String getHost(int serviceType) {
        // mask.server (e.g. http://127.0.0.1:8080/) points every host at one stand-in server.
        String server = System.getProperty("mask.server");
        // The range check keeps serviceType - 1 inside the three-element array, assuming the types
        // are 1, 2 and 3 as documented above; with the property set to S and type 2, the result is
        // S + "ws/". S is joined directly, so it needs its own trailing slash.
        if (server != null && serviceType >= HostType.WEMEET_BASE_HOST && serviceType <= HostType.WEMEET_ANALYTICS_HOST) {
            return server + new String[]{"v1/", "ws/", "analytics/"}[serviceType - 1];
        }
        // The mode is read from the application on every call, so a change of mode takes effect on
        // the next lookup.
        int apiMode = BaseApplication.getInstance().getApiMode();
        String host = "";
        // For example, WEMEET_WS_HOST with MODE_QA yields WS_URL_QA; each outer break keeps one
        // service's result from falling into the next case and being overwritten.
        switch (serviceType) {
            case HostType.WEMEET_BASE_HOST:
                switch (apiMode) {
                    case Constants.MODE_ONLINE:
                        host = BASE_URL_ONLINE;
                        break;
                    case Constants.MODE_QA:
                        host = BASE_URL_QA;
                        break;
                    case Constants.MODE_PRE_ONLINE:
                        host = BASE_URL_PRE_ONLINE;
                        break;
                    case Constants.MODE_RD:
                        host = BASE_URL_RD;
                        break;
                }
                break;
            case HostType.WEMEET_WS_HOST:
                switch (apiMode) {
                    case Constants.MODE_ONLINE:
                        host = WS_URL_ONLINE;
                        break;
                    case Constants.MODE_QA:
                        host = WS_URL_QA;
                        break;
                    case Constants.MODE_PRE_ONLINE:
                        host = WS_URL_PRE_ONLINE;
                        break;
                    case Constants.MODE_RD:
                        host = WS_URL_RD;
                        break;
                }
                break;
            case HostType.WEMEET_ANALYTICS_HOST:
                switch (apiMode) {
                    case Constants.MODE_ONLINE:
                        host = ANALYTICS_URL_ONLINE;
                        break;
                    case Constants.MODE_QA:
                        host = ANALYTICS_URL_QA;
                        break;
                    case Constants.MODE_PRE_ONLINE:
                        host = ANALYTICS_URL_PRE_ONLINE;
                        break;
                    case Constants.MODE_RD:
                        host = ANALYTICS_URL_RD;
                        break;
                }
                break;
        }
        return host;
    }
}
