package com.zennora.mask.analytics.core;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One background thread for the log uploads, so they run one after another.
 */
public class AnalyticsSchedulers {

    private static Scheduler scheduler;

    public static synchronized Scheduler getScheduler() {
        if (scheduler == null) {
            scheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> new Thread(r, "analytics_upload")));
        }
        return scheduler;
    }
}
