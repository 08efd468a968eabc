/*
 * Converts a Retrofit response body with fastjson by reading it as UTF-8 text, logging it, adding
 * a "rawData" copy of any "data" field, and then binding the result to the requested type.
 */
package com.zennora.mask.comm.network.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.logger.core.ResponseLogger;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

/**
 * 接口返回数据的字节解析--Fastjson
 */
public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        BufferedSource source = Okio.buffer(responseBody.source());
        String jsonString = source.readUtf8();
        source.close();
        ResponseLogger.log(jsonString);
        JSONObject json = JSON.parseObject(jsonString);
        if (json.containsKey("data")) {
            String data = json.getString("data");
            // rawData is stored as a string, so an object under "data" is kept as its JSON text.
            json.put("rawData", data);
        }
        return JSON.parseObject(json.toJSONString(), type);
    }
}
