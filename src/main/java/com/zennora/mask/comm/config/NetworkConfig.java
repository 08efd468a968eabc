/*
 * Response cache settings: expiry in milliseconds, a directory name, and a disk cap of 10,485,760
 * bytes.
 */
package com.zennora.mask.comm.config;

public class NetworkConfig {

    // 2 hours
    public static final long DEFAULT_CACHE_EXPIRATION = 2 * 3600 * 1000;

    public static final String CACHE_DIR = "responses";
    public static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;
}
