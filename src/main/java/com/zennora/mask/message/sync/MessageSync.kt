package com.zennora.mask.message.sync

import com.zennora.mask.message.db.entity.MessageEntity

/**
 * Reads push rows newer than a time and removes them once they are stored locally.
 */
interface MessageSync {
    /**
     * 删除已同步的消息，ids 为消息在 push 数据库中的 id
     */
    fun deleteMessages(ids:List<Long>);
    /**
     * 同步消息的数据结构，包括消息的类型，id等
     */
    fun sycnMessages(lastSyncTime:Long):Array<MessageEntity>

}
