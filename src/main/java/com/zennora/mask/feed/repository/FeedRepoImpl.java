/*
 * ARouter provider registered at /feed/repo/feed. It builds both API objects once in init and then
 * hands out those same instances.
 */
package com.zennora.mask.feed.repository;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.network.RetrofitManager;

@Route(path = "/feed/repo/feed")
public class FeedRepoImpl implements FeedRepo {


    /**
     * Both stay null until ARouter calls init, and the getters return whatever is currently set.
     */
    private FeedApi feedApi;
    private TopicApi topicApi;

    @Override
    public FeedApi getFeedApi() {
        return feedApi;
    }

    @Override
    public TopicApi getTopicApi() {
        return topicApi;
    }

    /**
     * Looks up the shared RetrofitManager through ARouter and creates both interfaces from its
     * base Retrofit, so they share that instance's base URL and converters.
     */
    @Override
    public void init(Context context) {
        RetrofitManager manager = ARouter.getInstance().navigation(RetrofitManager
                .class);
        feedApi = manager.getBaseRetrofit().create(FeedApi.class);
        topicApi = manager.getBaseRetrofit().create(TopicApi.class);
    }
}
