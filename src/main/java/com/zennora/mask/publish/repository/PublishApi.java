/*
 * Retrofit service for creating a feed post and for posting a comment on a feed. Both requests
 * send form-encoded bodies and emit the server's HttpResult wrapper through an RxJava Observable.
 */
package com.zennora.mask.publish.repository;

import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.network.HttpResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PublishApi {
    /**
     * Retrofit writes one photo pair per list entry and skips fields passed as null, so a
     * text-only post can leave video and audio null.
     */
    @FormUrlEncoded
    @POST("feed")
    Observable<HttpResult<Feed>> postFeed(@Field("topic_uid") String topic,
                                 @Field("content") String content,
                                 @Field("photo") List<String> urls,
                                 @Field("video") String videoUrl,
                                 @Field("audio") String audioUrl
    );

    /**
     * The feedId argument fills the {feedId} path segment.
     */
    @FormUrlEncoded
    @POST("feed/{feedId}/comments")
    Observable<HttpResult<Comment>> postFeedComment(@Path("feedId") String feedId,
                                           @Field("content") String content,
                                           @Field("audio") String audioUrl,
                                           @Field("at_uid") String atUid
    );
}
