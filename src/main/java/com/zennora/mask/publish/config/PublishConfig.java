/*
 * Publish constants; both durations are in milliseconds, 60000 maximum and 5000 minimum.
 */
package com.zennora.mask.publish.config;

public class PublishConfig {
    public static final long RECORD_MAX_DURATION = 60 * 1000L;
    public static final long RECORD_MIN_DURATION = 5 * 1000L;
    public static final int WAVE_BUFFER_SIZE = 15;
}
