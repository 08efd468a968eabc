/*
 * Event naming one of four tabs together with a message count, both fixed when constructed.
 */
package com.zennora.mask.comm.busbean;

public class TabNewMsg {

    private Tab tab;
    private int msgCount;

    public TabNewMsg(Tab tab, int count) {
        this.tab = tab;
        msgCount = count;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public Tab getTab() {
        return tab;
    }

    public enum Tab {
        DISCOVER, CAVE, MESSAGE, PROFILE;
    }

}
