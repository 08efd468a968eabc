/*
 * Declares the topic data calls as an ARouter provider, each returning an RxJava Observable. The
 * calls cover a paged topic list, one topic's detail, and a topic's newest or hottest posts, all
 * paged by index and size.
 */
package com.zennora.mask.feed.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Topic;
import com.zennora.mask.comm.bean.TopicBrief;

import io.reactivex.Observable;

public interface ITopicModel extends IProvider {

    /**
     * 获取话题列表
     */
    Observable<BasePageBean<TopicBrief>> requestTopics(int pageIndex, int pageSize);

    /**
     * 获取话题详情
     */
    Observable<Topic> requestTopicDetail(String topicId);

    /**
     * 获取话题下最新的帖子列表
     */
    Observable<BasePageBean<FeedShipBrief>> requestTopicNewFeeds(String topicId, int pageIndex, int pageSize);

    /**
     * 获取话题下热门的帖子列表
     */
    Observable<BasePageBean<FeedShipBrief>> requestTopicTopFeeds(String topicId, int pageIndex, int pageSize);

}
