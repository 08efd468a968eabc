/*
 * Service interface that hands out the feed and topic Retrofit API objects through ARouter.
 */
package com.zennora.mask.feed.repository;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface FeedRepo extends IProvider {


    FeedApi getFeedApi();

    TopicApi getTopicApi();

}
