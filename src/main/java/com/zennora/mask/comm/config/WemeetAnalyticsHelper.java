/*
 * Sends analytics behavior events and log records, stamping each with a sequence number. A lazily
 * built singleton holds the AnalyticsReportModel that ARouter supplies, and the static methods
 * reach it through getInstance. Sequence numbers come from static atomic counters offset by the
 * activation count, which setAppActivatetCount must set before events are sent for the offset to
 * apply. Event times come from Constants.getRealTime.
 */
package com.zennora.mask.comm.config;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.zennora.mask.comm.analytics.LogType;
import com.zennora.mask.comm.model.AnalyticsReportModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class WemeetAnalyticsHelper {
    /**
     * A sequence number is mActivateCount * SEGMENT + counter. Example: count 3, counter 17 gives
     * 3,000,017. Activations stay apart only while a counter is below 1,000,000. The product is
     * computed in long.
     */
    private static final int SEGMENT = 1000000;

    private static final int MAIN_TYPE = 1;
    private static final int CORE_TYPE = 2;
    private static final int LOG_TYPE = 3;

    private static final boolean LOG_DEBUG = true;

    private static AtomicLong mianSequenceNumber = new AtomicLong(0);
    private static AtomicLong coreSequenceNumber = new AtomicLong(0);
    private static AtomicLong logSequenceNumber = new AtomicLong(0);
    /**
     * This is 0 until setAppActivatetCount runs; every sequence number is offset by it times
     * SEGMENT.
     */
    private static int mActivateCount = 0;

    private AnalyticsReportModel analyticsReportModel;

    public static class ACTION {
        public static final String APP = "app";
        public static final String FEED = "feed";
        public static final String COMMENT = "comment";
    }
    public static class PAGE {
        public static final String APP_SESSION = "app_session";
        public static final String HOME = "home";
        public static final String FEED_DETAIL = "feeddetail";
    }

    public static class TRIGGER {

        public static final String APP_SESSION_FOREGROUND = "app_session_foreground";

        public static final String PAGE_RESUME = "page_resume";
        public static final String PAGE_PAUSE = "page_pause";

        public static final String WATCH_PHOTO = "watch_photo";
        public static final String PLAY_AUDIO = "play_audio";
    }

    public static class PARAMS {
        public static final String FEED_ID = "feed_uid";
        public static final String COMMENT_ID = "comment_uid";
        public static final String BUFFER_TIME = "buffer_time";
        public static final String WATCH_DURATION = "watch_duration";
        public static final String DURATION = "duration";
    }

    public static Map<String, String> createParams() {
        return new HashMap<>();
    }

    public static WemeetAnalyticsHelper getInstance() {
        return Singleton.instance;
    }

    /**
     * The JVM initializes this holder, and so builds the helper, only when getInstance first reads
     * instance; class initialization runs once even with several threads.
     */
    static class Singleton {
        private static WemeetAnalyticsHelper instance = new WemeetAnalyticsHelper();

        private Singleton() {
        }
    }

    /**
     * Runs once, from the holder, so the ARouter lookup happens a single time.
     */
    private WemeetAnalyticsHelper() {
        analyticsReportModel = ARouter.getInstance().navigation(AnalyticsReportModel.class);
    }

    private static AnalyticsReportModel getAnalyticsReportModel() {
        return getInstance().analyticsReportModel;
    }

    private static long getCoreSequenceNumber() {
        return getSequenceNumber(CORE_TYPE);
    }

    private static long getMainSequenceNumber(){
        return getSequenceNumber(MAIN_TYPE);
    }

    private static long getLogSequenceNumber(){
        return getSequenceNumber(LOG_TYPE);
    }

    // Only the core type has its own counter; every other type shares the main counter.
    private static long getSequenceNumber(int type) {
        long number;
        if (type == CORE_TYPE) {
            // incrementAndGet returns the new value, so with activation count 2 the first number
            // is 2,000,001, not 2,000,000.
            number = (long) mActivateCount * SEGMENT + coreSequenceNumber.incrementAndGet();
        } else {
            number = (long) mActivateCount * SEGMENT + mianSequenceNumber.incrementAndGet();
        }
        return number;
    }

    public static void setAppActivatetCount(int count){
        WemeetAnalyticsHelper.mActivateCount = count;
    }

    /**
     * A null params becomes an empty object; otherwise seq_num is put into the caller's own
     * object, replacing any earlier value under that key. Only the app action draws from the core
     * counter. The time is sent as decimal text, and null is passed as the last argument to
     * analyticsBehavior.
     */
    public static void requestEventBehavior(String action, String page, String trigger, JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }

        long seqNum = ACTION.APP.equals(action) ? getCoreSequenceNumber() : getMainSequenceNumber();
        params.put("seq_num", seqNum);
        String eventTime = String.valueOf(Constants.getRealTime());

        String eventParams = params.toJSONString();

        getAnalyticsReportModel().analyticsBehavior(action, page, trigger, eventTime, eventParams, null);
    }

    /**
     * Log records take numbers shared with non-app events and are handed to the analytics
     * package's class of the same simple name.
     */
    public static void requestLog(LogType logType,String tag,String msg){
        JSONObject params = new JSONObject();
        params.put("seq_num",getLogSequenceNumber());
        com.zennora.mask.comm.analytics.WemeetAnalyticsHelper.log(logType,tag,msg,params);
    }

    private static void logEvent(String eventId, Map<String, String> params) {
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("eventId", eventId);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonParams.put(entry.getKey(), entry.getValue());
            }
        }

        Logger.json(jsonParams.toJSONString());
    }

}
