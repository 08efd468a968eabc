package com.zennora.mask.base.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads fields of a JSON object text (Gson); a missing field reads as 0 or null.
 */
public class JsonBuilder {
    private final JsonObject object;

    public JsonBuilder(String json) throws JSONFormatException {
        try {
            object = new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new JSONFormatException(e);
        }
    }

    public int getInt(String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    public String getString(String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
