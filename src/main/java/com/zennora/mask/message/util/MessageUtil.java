package com.zennora.mask.message.util;

import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.player.bean.MediaItem;
import com.zennora.mask.player.util.MediaUtil;

/**
 * Helpers of the chat screen: merging a newer copy of a message into the shown one, and the
 * player item of a voice message.
 */
public class MessageUtil {

    /** Copies what a send or a newer event changes into the message already in the list. */
    public static void update(MessageBean target, MessageBean source) {
        target.setMessageId(source.getMessageId());
        target.setState(source.getState());
        target.setContent(source.getContent());
        target.setMessageTime(source.getMessageTime());
    }

    /** The player id of a message: "chat_" and its database id. */
    public static String getMediaId(MessageBean message) {
        return "chat_" + message.getId();
    }

    /** The player item of a voice message, null for any other. */
    public static MediaItem toMediaItem(MessageBean message) {
        if (!(message.getContent() instanceof MessageBean.MessageVoice)) {
            return null;
        }
        MessageBean.MessageVoice voice = (MessageBean.MessageVoice) message.getContent();
        return MediaUtil.createMediaItem(getMediaId(message), voice.getUrl(),
                message.getSender() == null ? null : message.getSender().getNickname(),
                message.getSender() == null ? null : message.getSender().getAvatar(), "chat", voice.getDuration());
    }
}
