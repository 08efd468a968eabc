/*
 * Lists the three feed tabs; each pairs a Chinese display name with the request code returned by
 * getCode.
 */
package com.zennora.mask.feed.bean;

public enum FeedType {

    // 关注
    ATTENTION("关注", "followings"),

    // 发现
    DISCOVERY("发现", "discovery"),

    // 同城
    CITYWIDE("同城", "samecity");

    private String name;
    private String code;

    FeedType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }
}
