/*
 * Declares the feed and comment HTTP endpoints as a Retrofit interface, which Retrofit turns into
 * a working object at run time; FeedRepoImpl creates it from the shared base Retrofit instance.
 * Each call returns an RxJava Observable wrapping an HttpResult envelope, so no request is sent
 * until the Observable is subscribed. List calls page with offset and limit query parameters and
 * return a BasePageBean of items.
 */
package com.zennora.mask.feed.repository;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Vote;
import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.comm.network.VoidBean;

import io.reactivex.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FeedApi {


    /**
     * 动态 List
     *
     * @param offset int.
     * @param limit  int.
     */
    @GET("feeds")
    Observable<HttpResult<BasePageBean<FeedShipBrief>>> getFeeds(@Query("offset") int offset,
                                                        @Query("limit") int limit);


    /**
     * 获取动态详情
     *
     * @param feedId String
     * @return the result.
     */
    @GET("feed/{feedId}")
    Observable<HttpResult<Feed>> getFeedDetail(@Path("feedId") String feedId);

    /**
     * Same paging and result shape as getFeeds, but read from the feeds/involved path.
     */
    @GET("feeds/involved")
    Observable<HttpResult<BasePageBean<FeedShipBrief>>> getFeedsInvolved(@Query("offset") int offset,
                                                     @Query("limit") int limit);


    /**
     * 获取评论列表
     *
     * @param id     String
     * @param offset int.
     * @param limit  int.
     */
    @GET("feed/{feedId}/comments")
    Observable<HttpResult<BasePageBean<Comment>>> getFeedComments(@Path("feedId") String id,
                                                         @Query("offset") int offset,
                                                         @Query("limit") int limit);

    /**
     * Form-encoded POST: the feed id is placed into the path, and the vote integer goes into the
     * request body as the field named vote.
     */
    @FormUrlEncoded
    @POST("feed/{feedId}/votes")
    Observable<HttpResult<Vote>> voteFeed(@Path("feedId") String id, @Field("vote") int vote);


    /**
     * Works like voteFeed, but the id in the path is a comment id.
     */
    @FormUrlEncoded
    @POST("comment/{commentId}/votes")
    Observable<HttpResult<Vote>> voteComment(@Path("commentId") String id, @Field("vote") int vote);

    /**
     * Only the HttpResult envelope is read.
     */
    @DELETE("comment/{commentId}")
    Observable<HttpResult<VoidBean>> deleteComment(@Path("commentId") String id);

}
