/*
 * Log tag prefix that the analytics classes join with their simple class name.
 */
package com.zennora.mask.analytics;

public class Debug {
    public static final String DEBUG_TAG = "analytics_";
}
