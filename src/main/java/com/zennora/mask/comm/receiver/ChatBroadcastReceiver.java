package com.zennora.mask.comm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Chat state broadcasts (refresh a conversation, ignore a user). Registered at run time; each intent goes to the callback.
 */
public class ChatBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_REFRESH = "com.zennora.mask.action.CHAT_REFRESH";
    public static final String ACTION_IGNORE = "com.zennora.mask.action.CHAT_IGNORE";

    private final ReceiverCallback callback;

    public ChatBroadcastReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onReceive(intent);
        }
    }
}
