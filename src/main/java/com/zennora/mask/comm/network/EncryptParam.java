/*
 * A key/value pair usable wherever a Map.Entry<String, String> is expected. The key is fixed at
 * construction and only the value can change.
 */
package com.zennora.mask.comm.network;

import java.util.Map;

/**
 * One name/value pair that goes into a request signature.
 */
public class EncryptParam implements Map.Entry<String, String> {
    private final String key;
    private String value;

    public EncryptParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Replaces the value and returns the previous one, as the Map.Entry contract asks.
     */
    @Override
    public String setValue(String value) {
        String old = this.value;
        this.value = value;
        return old;
    }
}
