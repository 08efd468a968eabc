package com.zennora.mask.base.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson reading of the beans named with @SerializedName.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /** The bean, or null when the text is no such JSON. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
