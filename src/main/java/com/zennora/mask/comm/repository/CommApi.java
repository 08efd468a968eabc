/*
 * Declares the app's common REST endpoints as a Retrofit interface. CommRepoImpl turns it into a
 * client with the base Retrofit, so the relative paths resolve against that base URL. Most calls
 * wrap their payload in HttpResult. downloadFile returns the raw ResponseBody instead. Each method
 * returns a cold Observable, so no request is sent until it is subscribed.
 */
package com.zennora.mask.comm.repository;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.ClientSettings;
import com.zennora.mask.comm.bean.Recommendation;
import com.zennora.mask.comm.bean.Relationship;
import com.zennora.mask.comm.bean.RelationshipMayError;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.bean.UserShipBrief;
import com.zennora.mask.comm.bean.Version;
import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.comm.network.VoidBean;
import com.zennora.mask.comm.upload.FileTokenMappings;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CommApi {

	/**
	 * rt and gender are boxed, so passing null makes Retrofit leave that query parameter out.
	 * offset and limit are always sent.
	 */
	@GET("users/search")
	Observable<HttpResult<BasePageBean<UserShipBrief>>> searchUsers(@Query("q") String query,
														   @Query("rt") Integer rt,
														   @Query("gender") Integer gender,
														   @Query("offset") int offset,
														   @Query("limit") int limit);

	@GET("users/{uid}/profile")
	Observable<HttpResult<User>> getUserProfile(@Path("uid") String userUid);

	@GET("users/{userId}/followings")
	Observable<HttpResult<BasePageBean<UserShipBrief>>> getUserFollowings(@Path("userId") String userUid,
																 @Query("offset") int offset,
																 @Query("limit") int limit);


	@GET("users/{userId}/followers")
	Observable<HttpResult<BasePageBean<UserShipBrief>>> getUserFollowers(@Path("userId") String userUid,
																@Query("offset") int offset,
																@Query("limit") int limit);

	@PUT("users/self/followings/{uid}")
	Observable<HttpResult<Relationship>> userFollow(@Path("uid") String uid);

	@DELETE("users/self/followings/{uid}")
	Observable<HttpResult<Relationship>> userUnFollow(@Path("uid") String uid);

	/**
	 * Retrofit repeats the user_uid form field once for each list element, so one request covers
	 * several users. The reply maps a String key to the outcome for each entry.
	 */
	@FormUrlEncoded
	@POST("users/self/followings")
	Observable<HttpResult<Map<String, RelationshipMayError>>> usersFollow(@Field("user_uid") List<String> uid);

	@PUT("users/self/blockings/{uid}")
	Observable<HttpResult<Relationship>> blockUser(@Path("uid") String uid);

	@DELETE("users/self/blockings/{uid}")
	Observable<HttpResult<Relationship>> unBlockUser(@Path("uid") String uid);

	@FormUrlEncoded
	@POST("client/sensitive_word")
	Observable<HttpResult<Void>> check(@Field("content") String s);

	@GET("client/version")
	Observable<HttpResult<Version>> checkVersion();

	@GET("reports")
	Observable<HttpResult<ReportOptions>> getReportOption(@Query("type") int type);

	@FormUrlEncoded
	@POST("reports")
	Observable<HttpResult<VoidBean>> report(@Field("entry_id") int entry_id,
							   @Field("type") int type,
							   @Field("be_reported_uid") String be_reported_uid,
							   @Field("reason") String reason);

	@GET("client/settings")
	Observable<HttpResult<ClientSettings>> clientSettings();

	@FormUrlEncoded
	@POST("analytics/{action}/{doc}")
	Observable<HttpResult<Void>> postAnalyticsReport(@Path("action") String action,
											@Path("doc") String doc,
											@FieldMap Map<String, String> data);

	/**
	 * Same endpoint as the overload above, but it also sends _from as a URL query parameter,
	 * outside the form body.
	 */
	@FormUrlEncoded
	@POST("analytics/{action}/{doc}")
	Observable<HttpResult<Void>> postAnalyticsReport(@Path("action") String action,
											@Path("doc") String doc,
											@Query("_from") String from,
											@FieldMap Map<String, String> data);

	/**
	 * All five values travel as form fields. The time and params values are sent as strings just
	 * as the caller formats them.
	 */
	@FormUrlEncoded
	@POST("analytics/behavior")
	Observable<HttpResult<Void>> postAnalyticsBehavior(@Field("action") String action,
											  @Field("page") String page,
											  @Field("trigger") String trigger,
											  @Field("time") String time,
											  @Field("params") String params);

	/**
	 * The filenames list becomes repeated filenames fields. The returned FileTokenMappings holds
	 * the tokens for uploading those files.
	 */
	@FormUrlEncoded
	@POST("files/uploadtokens")
	Observable<HttpResult<FileTokenMappings>> uploadToken(@Field("filenames") List<String> filenames);

	@Streaming
	@GET
	Observable<ResponseBody> downloadFile(@Header("Range") String range, @Url String dynamicUrl);

	/**
	 * seed is sent alongside offset and limit, so paged requests can carry the same seed value.
	 */
	@GET("users/recommendation")
	Observable<HttpResult<Recommendation>> getRecommendation(@Query("seed") String ts, @Query("offset") int offset, @Query("limit") int limit);
}
