/*
 * Module loader for the feed module; it reports priority 0 and a null tag, and its init does
 * nothing.
 */
package com.zennora.mask.feed;

import android.app.Application;

import com.zennora.mask.comm.IModuleLoader;

/**
 * Feed 模块加载器
 */
public class FeedModuleLoader implements IModuleLoader {

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void init(Application application) {

    }
}
