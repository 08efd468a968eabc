/*
 * Adds a User-Agent header and an Authorization header of the form "ZY1 <sign>" to each request.
 * The sign covers only the host, URL path, method and user agent, with no query or body
 * parameters. Those values are sorted by key, joined, and hashed through StringUtil.md5 and then
 * AtnUtil.signatureMD5.
 */
package com.zennora.mask.comm.network.interceptor;

import com.zennora.mask.comm.network.EncryptParam;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.AtnUtil;
import com.zennora.mask.comm.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于添加分析(analytics)请求的header
  */
public class AnalyticsRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        String ua = NetworkParams.getUserAgent();

        HttpUrl url = request.url();
        String method = request.method();

        List<EncryptParam> signList = new ArrayList<>();
        signList.add(new EncryptParam("host", url.host()));
        signList.add(new EncryptParam("uri", url.url().getPath()));
        signList.add(new EncryptParam("method", method));
        signList.add(new EncryptParam("agent", ua));

        // With these four fixed keys, the sorted order is agent, host, method, uri. The hashed
        // text is therefore the user agent, host, method and path joined with no separator.
        Collections.sort(signList, new Comparator<EncryptParam>() {
            @Override
            public int compare(EncryptParam lhs, EncryptParam rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });

        StringBuilder stringBuilder = new StringBuilder();
        // EncryptParam is iterated as a Map.Entry, and only the values enter the text, so keys
        // affect the sign only through their sort order.
        for(Map.Entry<String, String> entry: signList) {
            stringBuilder.append(entry.getValue());
        }

        String sign = StringUtil.md5(stringBuilder.toString());
        sign = AtnUtil.signatureMD5(sign);

        // header() replaces any User-Agent or Authorization value the request already carried.
        Request newRequest = request.newBuilder()
                .header("User-Agent", ua)
                .header("Authorization", "ZY1 " + sign)
                .method(request.method(), request.body())
                .build();

        return chain.proceed(newRequest);
    }
}
