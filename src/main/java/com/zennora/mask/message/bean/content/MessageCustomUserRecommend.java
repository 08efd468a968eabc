/*
 * Feed-based recommendation payload whose getUrlScheme and setUrlScheme are overridden to read and
 * write this class's own "us" field instead of the inherited one.
 */
package com.zennora.mask.message.bean.content;

import com.google.gson.annotations.SerializedName;

/**
 * extend from {@link MessageCustomFeedBase}
 */

public class MessageCustomUserRecommend extends MessageCustomFeedBase {
    @SerializedName("us")
    private String urlScheme;

    @Override
    public String getUrlScheme() {
        return urlScheme;
    }

    @Override
    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }
}
