package com.zennora.mask.comm.util;

public class ScreenUtil {

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }
}
