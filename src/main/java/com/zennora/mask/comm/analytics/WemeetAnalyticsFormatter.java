/*
 * Builds the JSON strings sent as analytics events. There is one shape for typed logs and one for
 * user actions; both attach optional params and add the uid when one is set.
 */
package com.zennora.mask.comm.analytics;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

/**
 * 统计格式化工具
 */
public class WemeetAnalyticsFormatter {


    /**
     * Set through WemeetAnalyticsHelper.switchUser; while it is null, events carry no uid.
     */
    private static String userId;

    private static JSONObject addPublicParams(JSONObject object) {
        if (userId != null) {
            object.put("uid", userId);
        }
        return object;
    }

    protected static String formatLog(LogType type, String tag, String msg, @Nullable JSONObject jsonObject) {
        JSONObject analyticObject = new JSONObject();
        analyticObject.put("type", type.value);
        analyticObject.put("tag", tag);
        analyticObject.put("log", msg);
        // Log events store the current epoch milliseconds as a string in time.
        analyticObject.put("time", String.valueOf(System.currentTimeMillis()));
        if (jsonObject != null) {
            analyticObject.put("params", jsonObject);
        }
        return addPublicParams(analyticObject).toJSONString();
    }

    /**
     * 格式化日志
     */
    protected static String formatLog(String action, String page, String trigger, @Nullable String duration, @Nullable JSONObject jsonObject) {
        JSONObject analyticObject = new JSONObject();
        analyticObject.put("action", action);
        analyticObject.put("page", page);
        analyticObject.put("trigger", trigger);
        // Here time holds the caller's duration argument, which may be null, not a clock reading.
        analyticObject.put("time", duration);
        if (jsonObject != null) {
            analyticObject.put("params", jsonObject);
        }
        return addPublicParams(analyticObject).toJSONString();
    }

    public static void setUserId(String userId) {
        WemeetAnalyticsFormatter.userId = userId;
    }
}
