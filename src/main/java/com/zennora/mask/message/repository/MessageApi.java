/*
 * Declares the Retrofit call that posts one chat message as form fields to chat/{thread} and emits
 * the server's PushBean wrapped in HttpResult through an RxJava Observable.
 */
package com.zennora.mask.message.repository;

import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.message.sync.bean.PushBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MessageApi {
    @FormUrlEncoded
    @POST("chat/{MTD}")
    Observable<HttpResult<PushBean>> sendMessage(@Path("MTD") String thread
            , @Field("ctt") int contentType
            , @Field("m") String content);

}
