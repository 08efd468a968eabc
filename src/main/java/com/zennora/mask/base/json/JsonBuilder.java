package com.zennora.mask.base.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Builds or reads fields of a JSON object text (Gson); a missing field reads as 0 or null.
 */
public class JsonBuilder {
    private final JsonObject object;

    public JsonBuilder() {
        object = new JsonObject();
    }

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

    /** Numbers stay numbers; anything else is put as its text, null as JSON null. */
    public JsonBuilder put(String key, Object value) {
        if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, value == null ? null : String.valueOf(value));
        }
        return this;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
