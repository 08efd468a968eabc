/*
 * Process-wide static store for the comment report options, named by the setting key feed. The
 * getter returns null until the setter has been called.
 */
package com.zennora.mask.feed.util;

import com.zennora.mask.comm.bean.ReportOptions;

public class FeedSetting {
    public static final String SETTING = "feed";
    private static ReportOptions commentReportOptions;

    public static ReportOptions getCommentReports() {
        return commentReportOptions;
    }

    public static void setCommentReports(ReportOptions commentReportOptions) {
        FeedSetting.commentReportOptions = commentReportOptions;
    }

}
