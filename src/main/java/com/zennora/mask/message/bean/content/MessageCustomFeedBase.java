/*
 * Holds the fields shared by feed-related message payloads, filled by Gson from the JSON keys
 * named in each @SerializedName, so short keys such as "ct" or "us" map to longer Java names.
 * Comment, favour and recommendation beans extend it and add or re-map fields. Every member is a
 * plain getter or setter with no checks, so a missing key leaves null for strings and nested beans
 * and 0 for the time.
 */
package com.zennora.mask.message.bean.content;

import com.google.gson.annotations.SerializedName;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.bean.UserBrief;

/**
 * extend from {@link MessageContentBase}
 */

public class MessageCustomFeedBase extends MessageContentBase {
    @SerializedName("content")
    private String content;
    @SerializedName("feed_uid")
    private String feedId;
    @SerializedName("photo")
    private String photoUrl;
    /**
     * Read into a 32-bit int; an absent "ct" key leaves 0.
     */
    @SerializedName("ct")
    private int time;
    @SerializedName("title")
    private String title;
    /**
     * Nested JSON objects become TopicBrief and UserBrief beans rather than raw maps.
     */
    @SerializedName("topic")
    private TopicBrief topic;
    @SerializedName("us")
    private String urlScheme;
    @SerializedName("user")
    private UserBrief user;


    public String getContent() {
        return content;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public TopicBrief getTopic() {
        return topic;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    public UserBrief getUser() {
        return user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic(TopicBrief topic) {
        this.topic = topic;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    public void setUser(UserBrief user) {
        this.user = user;
    }
}
