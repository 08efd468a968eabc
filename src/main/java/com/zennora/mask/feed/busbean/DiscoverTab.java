/*
 * Event that holds the selected discover tab index, which is TAB_RECOMMEND (0) or TAB_INVOLVED
 * (1).
 */
package com.zennora.mask.feed.busbean;

/**
 * 发现Tab切换事件
 */
public class DiscoverTab {

    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_INVOLVED = 1;

    public int tab;

    public DiscoverTab(int tab) {
        this.tab = tab;
    }
}
