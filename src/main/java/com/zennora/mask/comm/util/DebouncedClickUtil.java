/*
 * Rejects repeated clicks on the same view within 800 ms. isFastClick keeps a per-view deadline in
 * a WeakHashMap and returns true while a click falls before it. An entry vanishes once its view is
 * garbage-collected, because the key is weak and the stored FrozenView refers to the view only
 * weakly.
 */
package com.zennora.mask.comm.util;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 防抖动点击事件
 * 
 */
public class DebouncedClickUtil {

    private static final String TAG        = DebouncedClickUtil.class.getSimpleName();
    private static final long   FROZEN_TIME = 800;
    private static final Map<View, FrozenView> weakHashMap = new WeakHashMap<>();



    private static long now() {
        // nanoTime is monotonic, so changes to the wall clock cannot shorten or extend the window.
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    public static boolean isFastClick(View view){
        boolean fastClick = false;
        final long now = now();
        FrozenView frozenView = weakHashMap.get(view);
        if(frozenView == null){
            frozenView = new FrozenView(view);
            frozenView.setFrozenTime(now + FROZEN_TIME);
            weakHashMap.put(view, frozenView);
            AppLog.i(TAG,view.toString() + " first");
            fastClick = false;
        }else{
            AppLog.i(TAG,view.toString() + " diff:" + (now - frozenView.getFrozenTime()));
            // An accepted click starts a new 800 ms window, while a rejected one leaves the window
            // unchanged. Clicks at 0, 500 and 900 ms return false, true and false, and the window
            // then runs to 1700.
            if(now >= frozenView.getFrozenTime()){
                frozenView.setFrozenTime(now + FROZEN_TIME);
                fastClick = false;
            }else{
                fastClick = true;
            }
        }
        return fastClick;
    }


    /**
     * Extends WeakReference so the map value does not hold its view strongly. A strong reference
     * from a value to its key would keep the WeakHashMap entry alive forever.
     */
    static class FrozenView extends WeakReference<View>{
        private long frozenTime;

        public FrozenView(View view) {
            super(view);
        }

        public long getFrozenTime() {
            return frozenTime;
        }

        public void setFrozenTime(long frozenTime) {
            this.frozenTime = frozenTime;
        }

    }

}
