/*
 * Feed-based message bean that adds the "feed_content" JSON string, mapped by Gson, on top of the
 * inherited feed fields.
 */
package com.zennora.mask.message.bean.content;

import com.google.gson.annotations.SerializedName;

public class MessageCustomComment extends MessageCustomFeedBase {

    @SerializedName("feed_content")
    private String feedContent;

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }
}
