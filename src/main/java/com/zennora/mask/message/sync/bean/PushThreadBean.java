/*
 * Plain holder for one thread's id, avatar, name, extra text and type, with only getters and
 * setters. No field carries @SerializedName, so any JSON mapping uses the field names as they
 * stand.
 */
package com.zennora.mask.message.sync.bean;

public class PushThreadBean {

    private String threadId;
    private String threadAvatar;
    private String threadName;
    /**
     * Kept as an opaque string; nothing here parses it.
     */
    private String threadExpand;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int threadType;

    public String getThreadAvatar() {
        return threadAvatar;
    }

    public String getThreadExpand() {
        return threadExpand;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public int getThreadType() {
        return threadType;
    }

    public void setThreadAvatar(String threadAvatar) {
        this.threadAvatar = threadAvatar;
    }

    public void setThreadExpand(String threadExpand) {
        this.threadExpand = threadExpand;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }
}
