package com.zennora.mask.base.json;

import com.google.gson.Gson;

/**
 * Gson side of the JSON helpers: writes beans with their SerializedName keys.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
