/*
 * Implements the topic data calls by forwarding each one to TopicApi and mapping the HTTP result
 * through HttpResultFunc to its payload. ARouter calls init when it creates this provider, and
 * every request needs the TopicApi stored there.
 */
package com.zennora.mask.feed.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Topic;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.feed.model.ITopicModel;
import com.zennora.mask.feed.repository.FeedRepo;
import com.zennora.mask.feed.repository.TopicApi;

import io.reactivex.Observable;

@Route(path = "/feed/model/topic")
public class TopicModelImpl implements ITopicModel {

    private TopicApi mTopicApi;

    @Override
    public void init(Context context) {
        mTopicApi = ARouter.getInstance().navigation(FeedRepo.class).getTopicApi();
    }

    @Override
    public Observable<BasePageBean<TopicBrief>> requestTopics(int pageIndex, int pageSize) {
        return mTopicApi.getTopics(pageIndex, pageSize).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<Topic> requestTopicDetail(String topicId) {
        return mTopicApi.getTopicDetail(topicId).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<BasePageBean<FeedShipBrief>> requestTopicNewFeeds(String topicId, int pageIndex, int pageSize) {
        // Newest and hottest posts use the same endpoint; only the order string differs, "new"
        // here and "top" below.
        return mTopicApi.getTopicFeeds(topicId, "new", pageIndex, pageSize).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<BasePageBean<FeedShipBrief>> requestTopicTopFeeds(String topicId, int pageIndex, int pageSize) {
        return mTopicApi.getTopicFeeds(topicId, "top", pageIndex, pageSize).map(new HttpResultFunc<>());
    }
}
