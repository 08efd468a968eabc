package com.zennora.mask.message.event;

import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.bean.ThreadBean;

/**
 * A message stored in a thread (sent or received), posted on RxBus.
 */
public class MessageEvent {
    public ThreadBean thread;
    public MessageBean message;

    public MessageEvent(ThreadBean thread, MessageBean message) {
        this.thread = thread;
        this.message = message;
    }
}
