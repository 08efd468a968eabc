package com.zennora.mask.comm.util;

public class LogUtil {

    public static void debug() {
        CommLogUtil.trace("LogUtil");
    }
}
