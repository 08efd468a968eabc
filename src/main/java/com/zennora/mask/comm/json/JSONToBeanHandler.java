/*
 * Converts objects to JSON text and back through fastjson's static JSON API. Any runtime failure
 * of the library becomes the checked JSONFormatException with the original cause kept, so callers
 * must handle conversion errors.
 */
package com.zennora.mask.comm.json;

import com.alibaba.fastjson.JSON;

/**
 * Beans to JSON text and back, on fastjson.
 */
public class JSONToBeanHandler {

    public static String toJsonString(Object bean) throws JSONFormatException {
        try {
            return JSON.toJSONString(bean);
        } catch (RuntimeException e) {
            throw new JSONFormatException("to json failed", e);
        }
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) throws JSONFormatException {
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            throw new JSONFormatException("from json failed", e);
        }
    }
}
