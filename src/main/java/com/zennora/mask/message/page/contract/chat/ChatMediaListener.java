/*
 * Implemented by the chat screen's presenter; ChatViewDelegate calls these from its clicks and
 * input, and its render asks getPlayerState once for each message row.
 */
package com.zennora.mask.message.page.contract.chat;

import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.contract.IPlayPresenter;
import com.zennora.mask.message.bean.MessageBean;

/**
 * What the chat view asks of its screen.
 */
public interface ChatMediaListener extends IPlayPresenter<ChatView> {

    /**
     * True when the send is accepted; only then does the view clear the input's focus.
     */
    boolean sendText(String text);

    boolean sendVoice(String voiceUrl, long duration);

    void loadMoreMessages();

    void resendMessage(MessageBean message);

    void openSenderProfile(MessageBean message);

    void openUserProfile();

    void playMessage(MessageBean message);

    void playFromMessage(MessageBean message);

    void onPlayerIdle();

    PlayerState getPlayerState(MessageBean message);
}
