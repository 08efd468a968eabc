package com.zennora.mask.message.event;

import com.zennora.mask.message.bean.ThreadBean;

/**
 * A thread whose stored state (e.g. its unread count) changed, posted on RxBus.
 */
public class ThreadUpdateEvent {
    public ThreadBean thread;

    public ThreadUpdateEvent(ThreadBean thread) {
        this.thread = thread;
    }
}
