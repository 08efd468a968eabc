/*
 * Kinds of reported analytics data, each carrying a string code that BatchLogOperator also uses as
 * the name of that type's log subdirectory.
 */
package com.zennora.mask.analytics.core;

/**
 * 上报数据的类型
 */

public enum AnalyticType {
    USER_ACTION("1000"), // 用户行为数据
    CORE_USER_ACTION("1100"), // 核心用户行为数据
    LOG_ACTION("2000"); // 日志数据

    AnalyticType(String type){
        this.value = type;
    }

    public String value;

    /**
     * Searches the constants in order and returns null for an unknown code; a null argument also
     * gives null.
     */
    public static AnalyticType format(String value){
        AnalyticType[] types = values();
        for(AnalyticType type : types){
            if(type.value.equals(value)){
                return type;
            }
        }
        return null;
    }
}
