/*
 * Serializable analytics settings whose fields map to JSON keys through fastjson annotations. It
 * holds global defaults plus a rule for each AnalyticType, and converts them into the core
 * AnalyticsConfigs. toAnalyticsConfigs copies the global fields, then adds one rule for each
 * non-null entry from getRules. getRules fills any missing type with a default rule first. The
 * default rules sit in a static map that every constructor call fills again with the same values.
 */
package com.zennora.mask.comm.analytics;

import com.alibaba.fastjson.annotation.JSONField;
import com.zennora.mask.analytics.core.AnalyticType;
import com.zennora.mask.analytics.core.AnalyticsConfigs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WemeetAnalyticsConfigs implements Serializable {

    /**
     * 30 days in milliseconds is 2,592,000,000, beyond the int range, hence the long literal 30L.
     */
    public static final long DEFAULT_EXPIRES_TIME = 30L * 24 * 60 * 60 * 1000;
    public static final int DEFAULT_LOG_INTERVAL = 60 * 60 * 1000; //1小时
    /**
     * 16 * 1024 = 16384, four times the default size limit used for the other types.
     */
    public static final int DEFAULT_LOG_SIZE_LIMIT = 16 * 1024;

    /**
     * 600,000, ten minutes in the same millisecond units as the one-hour log interval.
     */
    public static final int DEFAULT_INTERVAL = 10 * 60 * 1000;
    /**
     * 4 * 1024 = 4096.
     */
    public static final int DEFAULT_SIZE_LIMIT = 4 * 1024;
    public static final boolean DEFAULT_WIFI_ONLY = true;
    /**
     * Shared by all instances; getRules puts these same objects into each instance's map.
     */
    private static HashMap<String, WemeetAnalyticsConfig> DEFAULT_RULES = new HashMap<>();

    public WemeetAnalyticsConfigs() {
        // USER_ACTION is batched and CORE_USER_ACTION is not; LOG_ACTION is batched with the
        // larger log size limit and hourly interval.
        DEFAULT_RULES.put(AnalyticType.USER_ACTION.value, new WemeetAnalyticsConfig(true, DEFAULT_EXPIRES_TIME, DEFAULT_SIZE_LIMIT, DEFAULT_INTERVAL, DEFAULT_WIFI_ONLY));
        DEFAULT_RULES.put(AnalyticType.CORE_USER_ACTION.value, new WemeetAnalyticsConfig(false, DEFAULT_EXPIRES_TIME, DEFAULT_SIZE_LIMIT, DEFAULT_INTERVAL, DEFAULT_WIFI_ONLY));
        DEFAULT_RULES.put(AnalyticType.LOG_ACTION.value, new WemeetAnalyticsConfig(true, DEFAULT_EXPIRES_TIME, DEFAULT_LOG_SIZE_LIMIT, DEFAULT_LOG_INTERVAL, DEFAULT_WIFI_ONLY));
    }

    public static AnalyticsConfigs toAnalyticsConfigs(WemeetAnalyticsConfigs wemeetConfigs) {
        AnalyticsConfigs configs = new AnalyticsConfigs();
        // A null argument yields the built-in defaults.
        if (wemeetConfigs == null) {
            wemeetConfigs = new WemeetAnalyticsConfigs();
        }
        configs.setSizeLimit(wemeetConfigs.sizeLimit);
        configs.setOnlyWifi(wemeetConfigs.onlyWifi);
        configs.setInterval(wemeetConfigs.interval);
        configs.setExpiresTime(wemeetConfigs.expiresTime);

        HashMap<String, WemeetAnalyticsConfig> rules = wemeetConfigs.getRules();
        if (rules != null && !rules.isEmpty()) {
            Set<Map.Entry<String, WemeetAnalyticsConfig>> entrys = rules.entrySet();
            String key;
            WemeetAnalyticsConfig value;
            for (Map.Entry<String, WemeetAnalyticsConfig> entry : entrys) {
                key = entry.getKey();
                value = entry.getValue();
                // Entries with a null key or value are skipped rather than passed to addRule.
                if (key != null && value != null) {
                    // AnalyticType.format turns the JSON key string back into its type.
                    configs.addRule(AnalyticType.format(key), value.toAnalyticsConfig());
                }
            }
        }
        return configs;
    }
    @JSONField(name = "expires_in" )
    private long expiresTime = DEFAULT_EXPIRES_TIME;
    @JSONField(name = "size_limit" )
    private int sizeLimit = DEFAULT_SIZE_LIMIT;
    @JSONField(name = "interval" )
    private int interval = DEFAULT_INTERVAL;
    @JSONField(name = "wifi_only" )
    private boolean onlyWifi = DEFAULT_WIFI_ONLY;
    @JSONField(name = "rules" )
    private HashMap<String, WemeetAnalyticsConfig> rules = new HashMap<>();
    /**
     * Stays -1 when the JSON has no version key.
     */
    @JSONField(name = "version" )
    private int version = -1;
    public long getExpiresTime() {
        return expiresTime;
    }
    public int getInterval() {
        return interval;
    }
    public HashMap<String, WemeetAnalyticsConfig> getRules() {
        // Changes this instance's map: any type without a rule gets the shared default object
        // itself, not a copy. Changing a returned rule therefore changes that default for every
        // instance.
        for (AnalyticType subType : AnalyticType.values()) {
            if (rules.get(subType.value) == null) {
                rules.put(subType.value, DEFAULT_RULES.get(subType.value));
            }
        }
        return rules;
    }
    public int getSizeLimit() {
        return sizeLimit;
    }
    public int getVersion() {
        return version;
    }
    public boolean isOnlyWifi() {
        return onlyWifi;
    }
    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }
    public void setRules(HashMap<String, WemeetAnalyticsConfig> rules) {
        this.rules = rules;
    }
    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Settings for one analytics type. The no-arg constructor, used when building from JSON,
     * leaves batch true and the other fields at zero or false until set.
     */
    public static class WemeetAnalyticsConfig implements Serializable {

        @JSONField(name = "batch" )
        private boolean batch = true;
        @JSONField(name = "expires_in" )
        private long expiresTime;
        @JSONField(name = "size_limit" )
        private int sizeLimit;
        @JSONField(name = "interval" )
        private int interval;
        @JSONField(name = "wifi_only" )
        private boolean onlyWifi;

        public WemeetAnalyticsConfig() {
        }

        public WemeetAnalyticsConfig(boolean batch, long expiresTime, int sizeLimit, int interval, boolean onlyWifi) {
            this.batch = batch;
            this.expiresTime = expiresTime;
            this.sizeLimit = sizeLimit;
            this.interval = interval;
            this.onlyWifi = onlyWifi;
        }
        public long getExpiresTime() {
            return expiresTime;
        }
        public int getInterval() {
            return interval;
        }
        public int getSizeLimit() {
            return sizeLimit;
        }
        public boolean isBatch() {
            return batch;
        }

        public boolean isOnlyWifi() {
            return onlyWifi;
        }
        public void setBatch(boolean batch) {
            this.batch = batch;
        }

        public void setExpiresTime(long expiresTime) {
            this.expiresTime = expiresTime;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }
        public void setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
        }
        public void setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
        }
        /**
         * Passes the fields in constructor order: batch, expiry, size limit, interval, wifi-only.
         */
        public AnalyticsConfigs.AnalyticsConfig toAnalyticsConfig() {
            return new AnalyticsConfigs.AnalyticsConfig(batch, expiresTime, sizeLimit, interval, onlyWifi);
        }
    }
}
