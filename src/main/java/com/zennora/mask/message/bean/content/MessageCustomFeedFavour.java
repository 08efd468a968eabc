package com.zennora.mask.message.bean.content;

/**
 * extend from {@link MessageCustomFeedBase}
 */
public class MessageCustomFeedFavour extends MessageCustomFeedBase {
}
