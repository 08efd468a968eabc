/*
 * Holds app-wide constants, including directory names, a capture limit in milliseconds, API mode
 * codes and mutable clock state. getRealTime derives the current time from a stored server
 * timestamp plus the elapsed-realtime clock, falling back to the device clock when none is stored.
 */
package com.zennora.mask.comm.config;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public class Constants {

    public static final String MUSIC_DIR = "music";
    public static final String LOCAL_VIDEO_DIR = "local_video";
    public static final String AUDIO_DIR = "audio";

    public static final String VIDEO_DIR = "video";
    public static final String LOG = "log";
    public static final String MEDIA_DIR = "media";
    public static final String IMAGE_DIR = "image";
    public static final String CRASH = "crash";
    public static final String APP_SD_ROOT_DIR = "/wifimask";
    public static final int CAPTURE_MAX_TIME_MILLI = 17*1000;

    /**
     * Both start at 0; getRealTime assumes SYSTEM_BOOT_ELAPSED_MILLI holds the elapsed-realtime
     * reading taken when SERVER_TIME_UTC was recorded.
     */
    public static AtomicLong SERVER_TIME_UTC = new AtomicLong(0);
    public static AtomicLong SYSTEM_BOOT_ELAPSED_MILLI = new AtomicLong(0);

    public static final int PLAYER_LOADING_ANIMATION_TIME = 1000;

    public static boolean HOME_OPEN = false;
    public static final String TERMS_URL="http://terms-host.example/static/web_root/termsofuse.html";
    /**
     * 在线版
     */
    public static final int MODE_ONLINE = 0;
    /**
     * 研发内测版
     */
    public static final int MODE_RD = 1;
    /**
     * 研发内网
     */
    public static final int MODE_QA = 2;

    public static final int MODE_PRE_ONLINE = 3;

    public static boolean isLoggable() {
        return false;
    }

    public static boolean isMonkey() {
        return false;
    }

    /**
     * Always returns MODE_ONLINE; ApiConfig takes its mode from BaseApplication, not from here.
     */
    public static int getApiMode() {
        return MODE_ONLINE;
    }

    /**
     * Elapsed realtime keeps counting through sleep and ignores wall-clock changes, so adding its
     * growth to the stored server time tracks server time. Example: server time 1,000,000, stored
     * elapsed 5,000 and current elapsed 8,000 give 1,003,000.
     */
    public static long getRealTime() {
        long time = SERVER_TIME_UTC.get();
        if (time > 0) {
            long bt = SystemClock.elapsedRealtime();
            long boot = SYSTEM_BOOT_ELAPSED_MILLI.get();
            time = time + bt - boot;
        } else {
            time = System.currentTimeMillis();
        }
        return time;
    }
}
