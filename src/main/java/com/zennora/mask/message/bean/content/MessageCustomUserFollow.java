/*
 * Follow message bean that adds a "us" string to the inherited user-based message fields.
 */
package com.zennora.mask.message.bean.content;

import com.google.gson.annotations.SerializedName;

/**
 * extend from {@link MessageCustomUserBase}
 */

public class MessageCustomUserFollow extends MessageCustomUserBase {

    @SerializedName("us")
    private String urlScheme;
}
