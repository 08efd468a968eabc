package com.zennora.mask.comm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Result broadcasts of the upgrade check. Registered at run time; each intent goes to the callback.
 */
public class UpdateReceiver extends BroadcastReceiver {
    public static final String ACTION_UPDATE_SUCCESS = "com.zennora.mask.action.UPDATE_SUCCESS";
    public static final String ACTION_UPDATE_FAIL = "com.zennora.mask.action.UPDATE_FAIL";

    private final ReceiverCallback callback;

    public UpdateReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onReceive(intent);
        }
    }
}
