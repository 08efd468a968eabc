/*
 * Retrofit endpoints for the web socket service, both carrying the atn query parameter.
 */
package com.zennora.mask.push.repository;

import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.push.bean.Balance;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WsApi {
    /**
     * Returns the lookup result wrapped in HttpResult with a Balance body.
     */
    @GET("ws/lookup")
    Observable<HttpResult<Balance>> getWebSocketUrl(@Query("atn") String atn);

    /**
     * Both path values are placed in the URL, with no response body.
     */
    @PUT("ws/{push_type}/token/{push_token}")
    Observable<HttpResult<Void>> submitPushToken(@Path("push_type") String pushType, @Path("push_token") String pushToken, @Query("atn") String atn);

}
