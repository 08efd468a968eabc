/*
 * Formats timestamps and durations into display strings. It covers absolute dates, with a shorter
 * form for the current year, clock-style durations, relative feed times, and a "date · weekday ·
 * time" header built from string resources.
 */
package com.zennora.mask.comm.util;

import android.content.res.Resources;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.config.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDateTime;

public class DateUtil {
    private static SimpleDateFormat DATE_FORMAT_TILL_SECOND               = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat DATE_FORMAT_TILL_MINUTE               = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat DATE_FORMAT_TILL_HOUR                 = new SimpleDateFormat("yyyy-MM-dd HH");
    private static SimpleDateFormat DATE_FORMAT_TILL_DAY                  = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat DATE_FORMAT_TILL_DAY_CURRENT_YEAR = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat DATE_FORMAT_TIME                      = new SimpleDateFormat("HH:mm");

    /**
     * These are time units in milliseconds for comparing against time differences; for example,
     * MINUTE * 3 is three minutes.
     */
    public final static int        SECOND                = 1000;
    public final static int        MINUTE                = 60000;
    public final static int        HOUR                  = 3600000;
    public final static int        DAY                   = 86400000;
    public final static int        MONTH                 = -1702967296;
    public final static int        YEAR                  = 1039228928;

    public static String dateToString(long date, SimpleDateFormat format) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        int year = cal.get(Calendar.YEAR);
        // A date in the current year ignores the given format and shows only "MM-dd", while dates
        // in other years use the caller's format.
        if (year == getYear()) {
            // 今年
            format = DATE_FORMAT_TILL_DAY_CURRENT_YEAR;
        }
        return format.format(date);
    }

    public static String formatDuration(long durationMs) {
        long totalSeconds = durationMs / 1000;
        // Partial seconds round up: 61001 ms becomes 62 s, formatted "00:01:02" and shown as
        // "01:02". Exactly 3600000 ms gives "01:00:00".
        if ((durationMs % 1000) > 0) {
            totalSeconds += 1;
        }
        long durationHour = totalSeconds / 3600;
        long durationMinutes = (totalSeconds / 60) % 60;
        long durationSeconds = totalSeconds % 60;

        String durationStr = String.format("%02d:%02d:%02d", durationHour, durationMinutes, durationSeconds);
        // The hour field is dropped only when it is zero, so anything under an hour reads as
        // mm:ss.
        if (durationStr.startsWith("00")) {
            durationStr = durationStr.substring(3);
        }
        return durationStr;
    }

    public static String formatFeedData(long timeStamp) {
        long currentTime = Constants.getRealTime();
        // Elapsed time is measured against Constants.getRealTime(). A timestamp in the future
        // gives a negative difference and so shows "刚刚" (just now).
        long time = currentTime - timeStamp;
        StringBuffer sbBuffer = new StringBuffer();
        if (time < MINUTE * 3) {
            sbBuffer.append("刚刚");
        } else if (time < MINUTE * 60) {
            // Minutes are whole and rounded down, so 7.5 minutes shows "7分钟前".
            int i = (int)(time / MINUTE);
            sbBuffer.append(i).append("分钟前");
        } else {
            // Past an hour the output becomes absolute. This default month, day and time form
            // covers same-year dates more than two days back, and in Joda patterns "a" is the
            // AM/PM marker.
            String formatter = "MM月dd日 ah:mm";
            LocalDateTime time1 = new LocalDateTime(timeStamp);
            // The current date here comes from the device clock, not from Constants.getRealTime().
            LocalDateTime time2 = new LocalDateTime();
            // Any difference in calendar year gives the full date, even for times only hours apart
            // across New Year.
            int diffYear = time1.getYear() - time2.getYear();

            if (diffYear != 0) {
                formatter = "yyyy年MM月dd日";
            } else {

                // The day-of-year difference within the same year picks the form: 0 is today and
                // shows the time only, 1 is yesterday, and 2 is the day before.
                int diffDay = time2.getDayOfYear() - time1.getDayOfYear();
                if (diffDay == 0) {
                    formatter = "ah:mm";
                } else if (diffDay == 1) {
                    formatter = "昨天 ah:mm";
                } else if (diffDay == 2) {
                    formatter = "前天 ah:mm";
                }
            }

            sbBuffer.append(time1.toString(formatter));
        }
        return sbBuffer.toString();
    }

    public static String getCaveTime() {
        Calendar cal = Calendar.getInstance();
        return getDate(cal, BaseApplication.getInstance().getResources()) + " · " + getWeek(cal, BaseApplication.getInstance()
                .getResources()) + " · " + getTime(cal);
    }

    private static String getDate(Calendar cal, Resources resources) {
        // Calendar months count from 0, so 1 is added for display.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return resources.getString(R.string.cave_date, month, day);
    }

    private static String getTime(Calendar cal) {
        return DATE_FORMAT_TIME.format(cal.getTime());
    }

    private static String getWeek(Calendar cal, Resources resources) {
        // The Monday string is set first so week always has a value, and the switch below covers
        // all seven days.
        String week = resources.getString(R.string.monday);
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            week = resources.getString(R.string.monday);
            break;
        case Calendar.TUESDAY:
            week = resources.getString(R.string.tuesday);
            break;
        case Calendar.WEDNESDAY:
            week = resources.getString(R.string.wednesday);
            break;
        case Calendar.THURSDAY:
            week = resources.getString(R.string.thursday);
            break;
        case Calendar.FRIDAY:
            week = resources.getString(R.string.friday);
            break;
        case Calendar.SATURDAY:
            week = resources.getString(R.string.saturday);
            break;
        case Calendar.SUNDAY:
            week = resources.getString(R.string.sunday);
            break;
        }
        return week;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
