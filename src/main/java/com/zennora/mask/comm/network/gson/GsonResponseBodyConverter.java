/*
 * Converts a Retrofit response body with Gson. The body is drained as UTF-8 text, logged, parsed
 * into a JSON object tree and given a "rawData" string copied from "data", and that tree is then
 * bound to the target type. A root that is not a JSON object makes getAsJsonObject throw.
 */
package com.zennora.mask.comm.network.gson;

import com.logger.core.ResponseLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

/**
 * 处理响应体的deferencailzation操作
 */
public  class GsonResponseBodyConverter<T>
        implements Converter<ResponseBody, T> {

    private final Type type;

    public GsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        BufferedSource source = Okio.buffer(body.source());
        String jsonString = source.readUtf8();
        source.close();

        ResponseLogger.log(jsonString);
        /**
         * 兼容下data字段，将data字段赋值给rawData字段
         */
        JsonObject rootElement = new JsonParser().parse(new StringReader(jsonString)).getAsJsonObject();
        // "data" of any JSON kind is copied as its JSON text; a null value under "data" gives a null "rawData".
        if (rootElement.has("data")) {
            JsonElement json = rootElement.get("data");
            String data = json.isJsonNull() ? null : json.toString();
            // rawData is a JSON string primitive, so it binds to a String field; for example,
            // {"id":1} under "data" becomes the text "{\"id\":1}".
            rootElement.add("rawData", data == null ? JsonNull.INSTANCE : new JsonPrimitive(data));
        }
        Gson gson = new Gson();
        // The Gson instance is built fresh on each call and binds the modified tree directly, so
        // no custom type adapters take part.
        return gson.fromJson(rootElement, type);
    }
}
