/*
 * Creates the Retrofit MessageApi from the base Retrofit of the RetrofitManager found through
 * ARouter, and then hands that instance out.
 */
package com.zennora.mask.message.repository;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.network.RetrofitManager;

/**
 * Registered with ARouter at this path; getMessageApi returns null until init has run.
 */
@Route(path = "/message/repo/message")
public class MessageRepoImpl implements MessageRepo {
    private MessageApi messageApi;

    @Override
    public MessageApi getMessageApi() {
        return messageApi;
    }

    @Override
    public void init(Context context) {
        // Each call builds a new api that replaces the one before.
        messageApi = ARouter.getInstance().navigation(RetrofitManager.class).getBaseRetrofit().create(MessageApi.class);
    }
}
