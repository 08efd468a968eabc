/*
 * Signs every outgoing request. Query parameters, plus form fields for POST, PUT, DELETE and
 * PATCH, are combined with the host, path, method, user agent and a sequence number r, sorted by
 * key, and their values are joined and hashed. The sign and r are written into the URL query, and
 * X-User-Agent and Token headers are set before the chain proceeds.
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
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BasicRequestInterceptor implements Interceptor  {
    /**
     * Shared by all calls through this instance; incrementAndGet gives each call a distinct r,
     * starting at 1, even when calls run concurrently.
     */
    private AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * 处理获取表单形式数据
     *
     * @param body 数据
     * @return List<EncryptParam>
     */
    private static List<EncryptParam> doFormBodyParams(FormBody body) {
        // Returns null, not an empty list, for a missing or empty form; parseParams handles that
        // null.
        if (body != null) {
            int size = body.size();
            if (size > 0) {
                List<EncryptParam> params = new ArrayList<>(size);
                for (int i = 0; i < size; ++i) {
                    params.add(new EncryptParam(body.name(i), body.value(i)));
                }

                return params;
            }
        }
        return null;
    }

    /**
     * 处理获取get请求url请求链接上的数据
     * @return List<EncryptParam>
     */
    private static List<EncryptParam> doGetParams(HttpUrl url) {
        // Repeated names yield one entry per occurrence, in query order, so a=1&a=2 adds two
        // entries.
        Set<String> queryNames = url.queryParameterNames();
        List<EncryptParam> params = null;
        if (queryNames != null) {
            params = new ArrayList<>();
            for (int i = 0; i < url.querySize(); ++i) {
                String name = url.queryParameterName(i);
                String value = url.queryParameterValue(i);
                params.add(new EncryptParam(name, value));
            }
        }
        return params;
    }

    private static List<EncryptParam> parseParams(Request request) {
        String method = request.method();
        // Only these five methods are handled here; any other method, such as HEAD, gives null and
        // is signed with the fixed entries alone.
        if ("GET".equals(method)) {
            return doGetParams(request.url());
        } else if ("POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method) || "PATCH".equals(method)) {
            List<EncryptParam> params = null;
            RequestBody body = request.body();
            if (body != null && body instanceof FormBody) {
                params = doFormBodyParams((FormBody) body);
            }
            // URL parameters come first and form fields are appended after them. This order
            // decides the result for duplicate keys, because Collections.sort is stable.
            List<EncryptParam> urlParams = doGetParams(request.url());
            if (urlParams != null) {
                if (params != null) {
                    urlParams.addAll(params);
                }
                params = urlParams;
            }

            return params;
        }

        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        String ua = NetworkParams.getUserAgent();

        HttpUrl url = request.url();

        String requestSeq = String.valueOf(requestCounter.incrementAndGet());
        List<EncryptParam> signList = parseParams(request);
        if (null == signList) signList = new ArrayList<>();

        // 添加固定的几项参数
        signList.add(new EncryptParam("host", url.host()));
        signList.add(new EncryptParam("uri", url.url().getPath()));
        signList.add(new EncryptParam("method", request.method()));
        signList.add(new EncryptParam("agent", ua));
        signList.add(new EncryptParam("r", requestSeq));

        // 对param进行排序
        Collections.sort(signList, new Comparator<EncryptParam>() {
            @Override
            public int compare(EncryptParam lhs, EncryptParam rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });

        // Keys sort by String.compareTo, which is case-sensitive. For example, a GET with query
        // id=7 sorts to agent, host, id, method, r, uri, so the hashed text is the user agent,
        // host, "7", "GET", the r value and the path.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : signList) {
            stringBuilder.append(entry.getValue());
        }

        String sign = StringUtil.md5(stringBuilder.toString());
        sign = AtnUtil.signatureMD5(sign);

        // The encoded setters replace any existing sign or r in the query instead of adding a
        // second value.
        HttpUrl.Builder builder = request.url().newBuilder()
                .setEncodedQueryParameter("sign", sign)
                .setEncodedQueryParameter("r", requestSeq);


        String token =  NetworkParams.getToken();

        // A missing token is sent as an empty Token header.
        Request newRequest = request.newBuilder()
                .header("X-User-Agent", ua)
                .header("Token", token == null ? "" : token)
                .method(request.method(), request.body())
                .url(builder.build())
                .build();

        return chain.proceed(newRequest);
    }
}
