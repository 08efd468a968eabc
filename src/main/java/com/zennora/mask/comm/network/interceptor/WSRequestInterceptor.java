/*
 * Adds User-Agent and Token headers to each request, leaving the URL and body as they were and
 * computing no signature.
 */
package com.zennora.mask.comm.network.interceptor;

import com.zennora.mask.comm.network.NetworkParams;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WSRequestInterceptor implements Interceptor {


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        String ua = NetworkParams.getUserAgent();

        HttpUrl url = request.url();

        String token =  NetworkParams.getToken();

        Request newRequest = request.newBuilder()
                .header("User-Agent", ua)
                .header("Token", token == null ? "" : token)
                .method(request.method(), request.body())
                .url(url)
                .build();

        return chain.proceed(newRequest);
    }
}
