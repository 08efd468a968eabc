/*
 * ARouter provider contract for the three Retrofit clients and the WebSocket OkHttpClient.
 */
package com.zennora.mask.comm.network;

import com.alibaba.android.arouter.facade.template.IProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public interface RetrofitManager extends IProvider {
    Retrofit getBaseRetrofit();

    Retrofit getWSRetrofit();

    Retrofit getAnalyticsRetrofit();

    OkHttpClient getWSOkHttpClient();
}
