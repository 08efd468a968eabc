/*
 * An ARouter provider at "/base/network/retrofit" that builds three Retrofit clients, for the API,
 * WebSocket and analytics hosts. Each has its own OkHttpClient and request interceptor, fastjson
 * conversion and RxJava 2 call adaptation. ARouter calls init when the provider is first obtained,
 * and until then every getter returns null. Host URLs come from ApiConfig by HostType id.
 * createOkHttpClient gives the two HTTP clients 60-second timeouts, response timing and the
 * SSLHandler socket factory, while the WebSocket client gets no read timeout.
 */
package com.zennora.mask.comm.network;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.config.ApiConfig;
import com.zennora.mask.comm.config.Constants;
import com.zennora.mask.comm.network.fastjson.FastJsonConverterFactory;
import com.zennora.mask.comm.network.interceptor.AnalyticsRequestInterceptor;
import com.zennora.mask.comm.network.interceptor.BasicRequestInterceptor;
import com.zennora.mask.comm.network.interceptor.ResponseTimeInterceptor;
import com.zennora.mask.comm.network.interceptor.WSRequestInterceptor;
import com.zennora.mask.comm.network.ssl.SSLHandler;
import com.zennora.mask.comm.util.AppLog;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@Route(path = "/base/network/retrofit")
public class RetrofitManagerImpl implements RetrofitManager {

    /**
     * Seconds, used for the connect, read and write timeouts of the non-WebSocket clients only.
     */
    private static final int TIME_OUT = 60;

    private Retrofit baseRetrofit;
    private Retrofit wsRetrofit;
    private Retrofit analyticsRetrofit;

    private OkHttpClient wsOkHttpClient;

    public RetrofitManagerImpl() {
    }

    @Override
    public Retrofit getBaseRetrofit() {
        return baseRetrofit;
    }

    @Override
    public Retrofit getAnalyticsRetrofit() {
        return analyticsRetrofit;
    }

    @Override
    public Retrofit getWSRetrofit() {
        return wsRetrofit;
    }

    private Retrofit createRetrofit(HttpUrl httpUrl, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(httpUrl)
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private void initBase() {
        // HttpUrl.parse returns null for a malformed host string, and Retrofit rejects a null base
        // URL or one whose path does not end in "/", so a bad ApiConfig value makes init throw.
        HttpUrl httpUrl = HttpUrl.parse(ApiConfig.getHost(HostType.WEMEET_BASE_HOST));
        baseRetrofit = createRetrofit(httpUrl,
                createOkHttpClient(new BasicRequestInterceptor(), false));
    }

    private void initAnalytics() {
        HttpUrl httpUrl = HttpUrl.parse(ApiConfig.getHost(HostType.WEMEET_ANALYTICS_HOST));
        analyticsRetrofit = createRetrofit(httpUrl,
                createOkHttpClient(new AnalyticsRequestInterceptor(), false));
    }

    private void initWS() {
        HttpUrl httpUrl = HttpUrl.parse(ApiConfig.getHost(HostType.WEMEET_WS_HOST));
        // The WebSocket client is also kept in a field, so getWSOkHttpClient returns the same
        // instance the Retrofit uses.
        wsOkHttpClient = createOkHttpClient(new WSRequestInterceptor(), true);
        wsRetrofit = createRetrofit(httpUrl, wsOkHttpClient);
    }

    @Override
    public void init(Context context) {
        initBase();
        initWS();
        initAnalytics();
    }

    private OkHttpClient createOkHttpClient(Interceptor interceptor, boolean isWS) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        SSLHandler sslHandler = new SSLHandler();
        if (isWS) {
            // In OkHttp a read timeout of 0 means none, so an idle long-lived socket is not
            // closed; the other timeouts and the SSL settings stay at OkHttp defaults.
            builder.readTimeout(0, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor);
        } else {
            // The given interceptor is added as a network interceptor and sees each request as
            // sent on the wire; ResponseTimeInterceptor and logging are application interceptors
            // and run once per call.
            builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .addInterceptor(new ResponseTimeInterceptor())
                    .sslSocketFactory(sslHandler.getSSLSocketFactory(), sslHandler.getX509TrustManager());
        }
        if (Constants.isLoggable()) {
            // BODY level logs headers and full bodies through AppLog under NetworkParams.TAG, only
            // when Constants.isLoggable is true.
            builder.addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    AppLog.i(NetworkParams.TAG, message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return builder.build();
    }

    @Override
    public OkHttpClient getWSOkHttpClient() {
        return wsOkHttpClient;
    }
}
