package com.zennora.mask.comm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Login state broadcasts (login and logout), handed to the registering screen. Registered at run time; each intent goes to the callback.
 */
public class LoginReceiver extends BroadcastReceiver {
    public static final String ACTION_LOGIN_SUCCESS = "com.zennora.mask.action.LOGIN_SUCCESS";
    public static final String ACTION_LOGOUT_SUCCESS = "com.zennora.mask.action.LOGOUT_SUCCESS";

    private final ReceiverCallback callback;

    public LoginReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onReceive(intent);
        }
    }
}
