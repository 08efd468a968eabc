/*
 * Declares the user-related HTTP endpoints for Retrofit, which generates the implementation at
 * runtime from the annotations. Each call returns an RxJava Observable of HttpResult wrapping the
 * decoded body, so nothing is sent until it is subscribed. The three list endpoints page with
 * offset and limit query parameters.
 */
package com.zennora.mask.user.repository

import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.network.HttpResult
import com.zennora.mask.user.entity.LogoutResult
import com.zennora.mask.user.entity.WiFiLoginResultJ

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    @FormUrlEncoded
    @POST("user/wifi/login")
    fun WiFiLogin(@Field("code") code: String, @Field("ts") ts: String,@Field("wifisdk") wifisdk: String): Observable<HttpResult<WiFiLoginResultJ>>

    @GET("user/logout")
    fun logout(): Observable<HttpResult<LogoutResult>>

    @GET("user/self/profile")
    fun getSelfProfile(): Observable<HttpResult<User>>

    @FormUrlEncoded
    @PATCH("user/self/profile")
    fun updateSelfProfile(@Field("nickname") nickname: String?, @Field("gender") gender: Int?, @Field("avatar") avatar: String?): Observable<HttpResult<User>>

    @GET("user/{uid}/profile")
    fun getUserProfile(@Path("uid") uid: String): Observable<HttpResult<User>>

    @GET("user/{uid}/feeds")
    fun getUserFeedsListMix(
        @Path("uid") uid: String?,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20
    ): Observable<HttpResult<BasePageBean<FeedShipBrief>>>

    @GET("user/{uid}/topic/{topic}/feeds")
    fun getUserFeedsList(
        @Path("uid") uid: String?,
        @Path("topic") topic: String?,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20
    ): Observable<HttpResult<BasePageBean<FeedShipBrief>>>


    @GET("user/{uid}/topics")
    fun getUserTopicList(
        @Path("uid") uid: String,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20
    ): Observable<HttpResult<BasePageBean<TopicBrief>>>

}
