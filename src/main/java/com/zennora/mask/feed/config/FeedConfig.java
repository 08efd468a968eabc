/*
 * Comment settings: recording length is bounded to 1000–60000 ms, and two counts control reply
 * collapsing and how many of the latest replies are shown.
 */
package com.zennora.mask.feed.config;

/**
 * 动态配置
 */
public class FeedConfig {

    public static final long COMMENT_RECORD_MIN_DURATION = 1000;  // 评论录制时最小时长

    public static final long COMMENT_RECORD_MAX_DURATION = 1 * 60 * 1000;  // 评论录制时最大时长

    public static final int COMMENT_COLLAPSE_COUNT = 8;    // 回复超过8条折叠

    public static final int COMMENT_LATEST_COUNT = 5;    // 最新 5 条回复显示

}
