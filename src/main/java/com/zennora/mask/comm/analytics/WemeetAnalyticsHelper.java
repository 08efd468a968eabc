/*
 * Formats events with WemeetAnalyticsFormatter and passes them to the inherited onEvent under an
 * AnalyticType: logs as LOG_ACTION, user actions as USER_ACTION, and action "app" as
 * CORE_USER_ACTION.
 */
package com.zennora.mask.comm.analytics;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.analytics.AnalyticsHelper;
import com.zennora.mask.analytics.core.AnalyticType;

public class WemeetAnalyticsHelper extends AnalyticsHelper {

    public static void coreUserActionAnalytics(String action, String page, String trigger, @Nullable String duration, @Nullable JSONObject jsonObject) {
        String log = WemeetAnalyticsFormatter.formatLog(action, page, trigger, duration, jsonObject);
        onEvent(AnalyticType.CORE_USER_ACTION, log);
    }

    public static void log(LogType type, String tag, String msg, JSONObject jsonObject) {
        String log = WemeetAnalyticsFormatter.formatLog(type, tag, msg, jsonObject);
        onEvent(AnalyticType.LOG_ACTION, log);
    }

    /**
     * Changes the uid on every later event; null removes it.
     */
    public static void switchUser(String userId) {
        WemeetAnalyticsFormatter.setUserId(userId);
    }

    public static void userActionAnalytics(String action, String page, String trigger, @Nullable String duration, @Nullable JSONObject jsonObject) {
        // Action "app", as sent by AppForegroundAnalytics, goes to CORE_USER_ACTION, which under
        // the default rules is not batched.
        if ("app".equals(action)) {
            coreUserActionAnalytics(action, page, trigger, duration, jsonObject);
        } else {
            String log = WemeetAnalyticsFormatter.formatLog(action, page, trigger, duration, jsonObject);
            onEvent(AnalyticType.USER_ACTION, log);
        }
    }

}
