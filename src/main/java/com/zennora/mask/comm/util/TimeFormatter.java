package com.zennora.mask.comm.util;

public class TimeFormatter {

    /**
     * Same wording as the feed times: 刚刚, N分钟前, today's time, 昨天/前天, or the date.
     */
    public static String format(long timeMillis) {
        return DateUtil.formatFeedData(timeMillis);
    }
}
