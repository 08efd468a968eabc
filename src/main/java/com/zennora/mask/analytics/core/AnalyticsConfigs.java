/*
 * Holds the upload and file rollover settings for the analytics log files: global defaults plus
 * optional per-AnalyticType overrides stored in a map. Each typed getter returns the value from
 * the type's AnalyticsConfig when one is registered, and falls back to the global value otherwise.
 * A rule therefore replaces every setting for its type at once. The global numbers stay 0 and
 * onlyWifi stays false until they are set.
 */
package com.zennora.mask.analytics.core;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * analytics配置类
 */

public class AnalyticsConfigs {

    /**
     * BatchLogOperator compares this with the distance between a .txt file's name timestamp and
     * now, and deletes files beyond it.
     */
    private long expiresTime;// 日志保留时间/单位毫秒

    /**
     * This is the age, measured from the file's name timestamp, after which the .temp file being
     * written is renamed to .txt for upload.
     */
    private int interval;   //每隔多长时间写入本地文件 单位毫秒

    /**
     * The check is length >= sizeLimit, so a limit of 0 makes any existing file ready at once.
     */
    private int sizeLimit; //文件超过指定容量之后写入本地文件/单位字节

    private boolean onlyWifi;// 设置是否仅在WIFI下上报日志

    /**
     * The map is keyed by the enum, so adding a rule for a type that already has one replaces the
     * old rule.
     */
    private HashMap<AnalyticType, AnalyticsConfig> rules;

    public String logDir;

    public AnalyticsConfigs() {
        rules = new HashMap<>();
        // The default folder sits under the external storage root; the public field or
        // BatchLogOperator.setLogDir can replace it.
        logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "wemeet_log";
    }

    public void addRule(AnalyticType analyticType, AnalyticsConfig config){
        rules.put(analyticType, config);
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    /**
     * Example: with a global expiresTime of 86400000 and a LOG_ACTION rule holding 3600000,
     * LOG_ACTION files expire after one hour and other types after one day. A rule built with the
     * no-arg constructor returns 0 here, not the global value.
     */
    public long getExpiresTime(AnalyticType analyticType) {
        if(rules!=null){
            if(rules.containsKey(analyticType)){
                AnalyticsConfig config = rules.get(analyticType);
                if(config!=null){
                    return config.getExpiresTime();
                }
            }
        }
        return expiresTime;
    }

    public int getInterval() {
        return interval;
    }

    public int getInterval(AnalyticType analyticType) {
        if(rules != null){
            if(rules.containsKey(analyticType)){
                AnalyticsConfig config = rules.get(analyticType);
                if(config!=null){
                    return config.getInterval();
                }
            }
        }
        return interval;
    }

    public HashMap<AnalyticType, AnalyticsConfig> getRules() {
        return rules;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public int getSizeLimit(AnalyticType analyticType) {
        if(rules != null){
            if(rules.containsKey(analyticType)){
                AnalyticsConfig config = rules.get(analyticType);
                if(config!=null){
                    return config.getSizeLimit();
                }
            }
        }
        return sizeLimit;
    }

    /**
     * Unlike the other settings there is no global batch field, so a type without a rule counts as
     * batch.
     */
    public boolean isBatch(AnalyticType analyticType){
        if(rules!= null){
            if(rules.containsKey(analyticType)){
                AnalyticsConfig config = rules.get(analyticType);
                if(config!=null){
                    return config.isBatch();
                }
            }
        }
        return true;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public boolean isOnlyWifi(AnalyticType analyticType) {
        if(rules!= null){
            if(rules.containsKey(analyticType)){
                AnalyticsConfig config = rules.get(analyticType);
                if(config!=null){
                    return config.isOnlyWifi();
                }
            }
        }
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

    /**
     * After setting null, every typed getter uses the global values.
     */
    public void setRules(HashMap<AnalyticType, AnalyticsConfig> rules) {
        this.rules = rules;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Per-type override: every field it holds replaces the global one, even a field left at its
     * default.
     */
    public static class AnalyticsConfig{
        private boolean batch = true;  // 是否为分批写的模式
        private long expiresTime; // 日志过期时间
        private int interval; // 日志文件更新时间间隔
        private int sizeLimit; // 日志存储大小限制
        private boolean onlyWifi;// 上传日志是否仅在wifi下

        public AnalyticsConfig(){

        }

        /**
         * The argument order differs from the field order, since sizeLimit comes before interval.
         */
        public AnalyticsConfig(boolean batch, long expiresTime, int sizeLimit, int interval, boolean onlyWifi){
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
    }
}
