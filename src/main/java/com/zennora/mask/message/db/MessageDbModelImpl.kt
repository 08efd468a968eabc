package com.zennora.mask.message.db

import com.zennora.mask.message.db.entity.MessageEntity
import com.zennora.mask.message.db.greendao.MessageEntityDao

import java.util.Date

class MessageDbModelImpl : MessageDbModel {
    private val messageEntityDao: MessageEntityDao by lazy { MessageDbFactory.create().getMessageEntityDao() }

    override fun get(id: Long): MessageEntity? {
        return messageEntityDao.load(id)
    }

    override fun getByMessageId(messageId: String): MessageEntity? {
        // unique() expects at most one match; save() relies on that by skipping existing
        // messageIds.
        return messageEntityDao.queryBuilder().where(MessageEntityDao.Properties.MessageId.eq(messageId)).unique()
    }

    override fun getMessagesFromTimeByLt(onwerId: Collection<String>, limit: Int, fromTime: Long): List<MessageEntity>? {
        // Rows strictly older than fromTime, newest first, capped at limit. Passing the oldest
        // returned date as the next fromTime gives the next page.
        val result = messageEntityDao.queryBuilder()
                .where(MessageEntityDao.Properties.MessageDate.lt(Date(fromTime)),
                        MessageEntityDao.Properties.OnwerId.`in`(onwerId))
                .orderDesc(MessageEntityDao.Properties.MessageDate)
                .limit(limit)
                .build()
                .list()
        return result
    }

    override fun isExistByMessageId(messageId: String): Boolean {
        return messageEntityDao.queryBuilder().where(MessageEntityDao.Properties.MessageId.eq(messageId)).count() != 0L
    }

    override fun save(messageEntity: MessageEntity): Long? {
        if (this.isExistByMessageId(messageEntity.messageId)) {
            return null
        }
        return messageEntityDao.insert(messageEntity)
    }

    /**
     * Null entries and null messageIds are skipped. Existing messageIds are ignored without
     * notice, and each row is inserted separately.
     */
    override fun save(messageEntities: Array<MessageEntity>) {
        messageEntities.forEach {
            if (it == null || it.messageId == null) {
                return@forEach
            }
            if (!this.isExistByMessageId(it.messageId)) {
                messageEntityDao.insert(it)
            }
        }
    }
}
