/*
 * Declares two Retrofit POSTs that send an event body to events/{event_type}. CommRepoImpl builds
 * this interface from the analytics Retrofit.
 */
package com.zennora.mask.comm.repository;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AnalyticsApi {

	/**
	 * Nothing here compresses the body, so the RequestBody passed in must already hold
	 * deflate-encoded bytes.
	 */
	@Headers({"Content-Type: application/octet-stream", "Content-Encoding: deflate"})
	@POST("events/{event_type}/batch")
	Observable<Void> eventsBatch(@Path("event_type") String eventType, @Body RequestBody multiple);

	@POST("events/{event_type}")
	Observable<Void> events(@Path("event_type") String eventType, @Body RequestBody multiple);
}
