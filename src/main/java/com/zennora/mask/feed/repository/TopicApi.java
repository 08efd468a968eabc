/*
 * Retrofit declarations for the topic endpoints: one topic's detail, the feeds inside a topic, and
 * the topic list. Each call returns an Observable of an HttpResult envelope, and the list calls
 * page with offset and limit query parameters.
 */
package com.zennora.mask.feed.repository;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Topic;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.network.HttpResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TopicApi {

    @GET("topic/{topicId}")
    Observable<HttpResult<Topic>> getTopicDetail(@Path("topicId") String id);

    /**
     * tab is sent as a plain query string next to the paging values. Retrofit leaves out a query
     * parameter whose value is null.
     */
    @GET("topic/{topicId}/feeds")
    Observable<HttpResult<BasePageBean<FeedShipBrief>>> getTopicFeeds(@Path("topicId") String topicId,
                                                             @Query("tab") String tab,
                                                             @Query("offset") int offset,
                                                             @Query("limit") int limit);

    @GET("topics")
    Observable<HttpResult<BasePageBean<TopicBrief>>> getTopics(@Query("offset") int offset,
                                                                @Query("limit") int limit);

}
