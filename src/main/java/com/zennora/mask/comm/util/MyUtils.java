package com.zennora.mask.comm.util;

import java.util.Locale;

public class MyUtils {

    /**
     * Counts from 10000 on are shown in units of 10000 with one decimal, e.g. 12345 as 1.2万.
     */
    public static String numberFormat(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(Locale.US, "%.1f万", number / 10000f);
    }
}
