/*
 * One manager per process, made lazily by getInstance with double-checked locking on a volatile
 * field. The constructor builds the dispatcher and the connection and registers itself as the
 * connection's callback before anything can start it. onStart opens the connection, and every
 * batch of received messages goes to the dispatcher. The other connection callbacks only log.
 * onDestory closes the connection and drops the instance, so the next getInstance builds a new
 * one.
 */
package com.zennora.mask.push.core;

import android.content.Context;

import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.connection.IConnection;
import com.zennora.mask.push.connection.RealConnectionService;
import com.zennora.mask.push.dispatch.IDispatcher;
import com.zennora.mask.push.dispatch.MessageDispatcher;

import java.util.List;

/**
 * Owns the websocket connection of the push process and hands what it receives to the dispatcher.
 */
public class PushManager implements IPush, IConnection.Callback {

    private static final String TAG = "ljj_" + PushManager.class.getSimpleName();

    /**
     * Volatile, so the double check never hands out a manager whose constructor has not finished.
     */
    private static volatile PushManager instance;

    private final IConnection connection;

    private final IDispatcher dispatcher;

    private PushManager(Context context) {
        dispatcher = new MessageDispatcher(context);
        connection = new RealConnectionService(context);
        // Registered in the constructor so no data callback can arrive before the callback is set.
        connection.setCallback(this);
    }

    /**
     * Only the first call's context is used. Later calls ignore the argument and return the
     * existing manager.
     */
    public static IPush getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onStart() {
        connection.start();
    }

    @Override
    public void onDestory() {
        connection.close();
        // close() leaves the connection's state as it was: a service created again gets a new connection.
        instance = null;
    }

    @Override
    public void onConnectionStart() {
        AppLog.i(TAG, "onConnectionStart");
    }

    @Override
    public void onConnectionReStart(int delayTime) {
        AppLog.i(TAG, "onConnectionReStart " + delayTime);
    }

    @Override
    public void onConnectionError(int errorCode, String msg) {
        AppLog.e(TAG, "onConnectionError " + errorCode + " " + msg);
    }

    @Override
    public void dataCallback(List<PushBean> messages) {
        // Each batch is passed on whole and in the order the connection delivered it.
        dispatcher.dispatcher(messages);
    }
}
