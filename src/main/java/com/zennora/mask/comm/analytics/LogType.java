/*
 * Log categories, each holding the string written as the JSON type field; format maps such a
 * string back to its constant and returns null when none matches.
 */
package com.zennora.mask.comm.analytics;

/**
 * 日志描述
 */
public enum LogType {

    NET_LOG("net"),
    BASE_LOG("base"),
    RX_PLUGIN_LOG("rx_plugin"),
    /**
     * 守护进程日志类型
     */
    DAEMON("daemon")
    ;

    LogType(String value) {
        this.value = value;
    }

    public String value;

    public static LogType format(String value) {
        for (LogType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

}
