package com.zennora.mask.comm.util;

public class AudioUtil {

    private static final int MAX_DURATION = 60 * 1000;

    /**
     * Seconds, rounded up, as 12" or 1'05".
     */
    public static String formatDuration(int durationMs) {
        int seconds = (durationMs + 999) / 1000;
        return seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + String.format("%02d", seconds % 60) + "\"";
    }

    /**
     * Width of an audio bubble: min for no sound, growing linearly to max at one minute.
     */
    public static int calculateWidth(int minWidth, int maxWidth, int durationMs) {
        int duration = Math.max(0, Math.min(durationMs, MAX_DURATION));
        return minWidth + (int) ((long) (maxWidth - minWidth) * duration / MAX_DURATION);
    }
}
