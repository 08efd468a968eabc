/*
 * Declares the message-table operations: lookup by row id or by message id, paged reads of older
 * messages for a set of owners, and inserts.
 */
package com.zennora.mask.message.db

import com.zennora.mask.message.db.entity.MessageEntity

interface MessageDbModel {

    fun get(id: Long): MessageEntity?

    fun getByMessageId(messageId: String): MessageEntity?

    fun getMessagesFromTimeByLt(onwerId: Collection<String>, limit: Int, fromTime: Long): List<MessageEntity>?

    fun isExistByMessageId(messageId: String): Boolean

    fun save(messageEntity: MessageEntity): Long?

    fun save(messageEntities: Array<MessageEntity>)
}
