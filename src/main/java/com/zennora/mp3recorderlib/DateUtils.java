/*
 * Formats a millisecond count as minutes and seconds. For example, 75500 gives 1′15" and 5000
 * gives 5". Minutes wrap at 60.
 */
package com.zennora.mp3recorderlib;

import android.annotation.SuppressLint;

class DateUtils {
    @SuppressLint("DefaultLocale")
    public static String toTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;

        if (minute > 0) {
            return String.format("%d′%d\"", minute, second);
        }
        return String.format("%d\"", second);
    }
}
