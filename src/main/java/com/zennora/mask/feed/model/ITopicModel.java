package com.zennora.mask.feed.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Topic;
import com.zennora.mask.comm.bean.TopicBrief;

import io.reactivex.k;

/**
 * Resolved as an ARouter IProvider. TopicModelImpl, routed at /feed/model/topic, implements it.
 */
public interface ITopicModel extends IProvider {

    /**
     * 获取话题列表
     */
    k<BasePageBean<TopicBrief>> requestTopics(int pageIndex, int pageSize);

    /**
     * 获取话题详情
     */
    k<Topic> requestTopicDetail(String topicId);

    /**
     * 获取话题下最新的帖子列表
     */
    k<BasePageBean<FeedShipBrief>> requestTopicNewFeeds(String topicId, int pageIndex, int pageSize);

    /**
     * 获取话题下热门的帖子列表
     */
    k<BasePageBean<FeedShipBrief>> requestTopicTopFeeds(String topicId, int pageIndex, int pageSize);

}
