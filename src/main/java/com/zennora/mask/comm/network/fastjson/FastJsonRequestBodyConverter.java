/*
 * Serializes a request object with fastjson into a JSON request body.
 */
package com.zennora.mask.comm.network.fastjson;

import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Writes a request body as UTF-8 JSON.
 */
public class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Parsed once and shared; the declared UTF-8 charset matches the bytes that fastjson's
     * toJSONBytes writes.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T value) {
        return RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(value));
    }
}
