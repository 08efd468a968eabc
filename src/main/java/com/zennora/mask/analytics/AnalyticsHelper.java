package com.zennora.mask.analytics;

import android.content.Context;

import com.zennora.mask.analytics.core.AnalyticItem;
import com.zennora.mask.analytics.core.AnalyticType;
import com.zennora.mask.analytics.core.AnalyticsConfigs;
import com.zennora.mask.analytics.core.BatchLogOperator;

import java.io.File;

/**
 * Front of the batch file log: events go into their type's log files, which the operator uploads
 * when due; types the configs don't batch are uploaded at once.
 */
public class AnalyticsHelper {

    private static BatchLogOperator operator;
    private static AnalyticsConfigs configs;
    private static File logDir;

    /**
     * Starts the log. Only a reading process (the main one) uploads; others only write.
     */
    public static synchronized void init(Context context, AnalyticsConfigs analyticsConfigs,
                                         BatchLogOperator.BatchLogAssistor assistor, boolean isReadProcess) {
        configs = analyticsConfigs;
        operator = new BatchLogOperator(context.getApplicationContext(), analyticsConfigs, assistor, isReadProcess);
        operator.setLogDir(logDir);
    }

    public static synchronized void setLogDir(File dir) {
        logDir = dir;
        if (operator != null) {
            operator.setLogDir(dir);
        }
    }

    /**
     * Events before init are dropped.
     */
    protected static synchronized void onEvent(AnalyticType type, String content) {
        if (operator == null) {
            return;
        }
        operator.addEventLog(new AnalyticItem(type, content));
        if (!configs.isBatch(type)) {
            operator.submitLogs(true);
        }
    }
}
