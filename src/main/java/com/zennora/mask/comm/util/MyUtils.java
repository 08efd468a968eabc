package com.zennora.mask.comm.util;

public class MyUtils {

    /**
     * Counts from 10,000 up in 万 with one decimal (12,345 gives "1.2万"); smaller counts as they are.
     */
    public static String numberFormat(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return (count / 1000) / 10 + "." + (count / 1000) % 10 + "万";
    }
}
