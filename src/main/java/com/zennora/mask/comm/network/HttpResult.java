/*
 * Models the server's response envelope, which fastjson reads with the JSON keys fixed by the
 * annotations. meta carries the status code and message, data holds the payload decoded as T, and
 * rawData keeps the same payload as text.
 */
package com.zennora.mask.comm.network;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The server's envelope: {"meta":{"code":200,"message":"..."},"data":...}. rawData is "data" as
 * text, put in by the FastJson response converter.
 */
public class HttpResult<T> {
    @JSONField(name = "meta")
    private Meta meta;
    @JSONField(name = "data")
    private T data;
    /**
     * Filled in after decoding rather than read from the server's keys, so it stays null if the
     * converter did not set it.
     */
    @JSONField(name = "rawData")
    private String rawData;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        // Prints rawData rather than data, so the log shows the payload as text without relying on
        // T having a useful toString.
        return "HttpResult{meta=" + meta + ", data=" + rawData + "}";
    }

    public static class Meta {
        @JSONField(name = "code")
        private int code;
        @JSONField(name = "message")
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            // For example, code 200 with message "ok" prints as "200 ok".
            return code + " " + message;
        }
    }
}
