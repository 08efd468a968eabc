/*
 * Holds a thread entity and a message entity together as one result; both fields are public and
 * assigned in the constructor.
 */
package com.zennora.mask.message.sync.bean;

import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.db.entity.ThreadEntity;

public class MessageResult {

    public ThreadEntity threadEntity;
    public MessageEntity messageEntity;

    public MessageResult(ThreadEntity threadEntity, MessageEntity messageEntity) {
        this.threadEntity = threadEntity;
        this.messageEntity = messageEntity;
    }
}
