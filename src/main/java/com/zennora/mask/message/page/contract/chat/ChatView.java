package com.zennora.mask.message.page.contract.chat;

import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.task.bean.LocalMessage;

import java.util.List;

/**
 * View of the chat screen: the thread's title and its messages, oldest first.
 */
public interface ChatView extends IViewDelegate<ChatMediaListener> {

    void showThreadInfo(String name, int gender);

    /** Replaces the shown messages. */
    void showMessages(List<MessageBean> messages);

    /** Puts older messages in front. */
    void showHistoryMessages(List<MessageBean> messages, boolean hasMore);

    /** A message being sent: appended when new, else redrawn. */
    void showLocalMessage(LocalMessage message, boolean isNew);

    void onSendFailed(LocalMessage message);

    void showLoadError(String error);

    void clearMessages();

    void updatePlayerState(String mediaId, PlayerState state);
}
