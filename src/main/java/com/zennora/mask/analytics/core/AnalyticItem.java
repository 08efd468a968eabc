package com.zennora.mask.analytics.core;

/**
 * One event for the batch log: its type picks the log folder, its content is one JSON line.
 */
public class AnalyticItem {
    final AnalyticType logType;
    final String content;

    public AnalyticItem(AnalyticType logType, String content) {
        this.logType = logType;
        this.content = content;
    }
}
