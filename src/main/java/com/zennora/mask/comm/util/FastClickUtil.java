package com.zennora.mask.comm.util;

import android.view.View;

public class FastClickUtil {

    /**
     * True for a click on the view too soon after the last one taken.
     */
    public static boolean isFastClick(View view) {
        return DebouncedClickUtil.isFastClick(view);
    }
}
