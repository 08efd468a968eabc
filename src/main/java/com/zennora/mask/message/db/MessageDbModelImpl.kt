/*
 * Stores and reads message rows through the shared DAOs. Both save paths drop a message whose
 * messageId is already stored, then pass it to insertInThread. insertInThread files each notice
 * type under one thread row per type and keeps that thread's last message, unread count and update
 * date current. Reads page backwards in time: they take rows strictly older than a timestamp,
 * newest first, up to a limit.
 */
package com.zennora.mask.message.db

import com.zennora.mask.message.db.entity.MessageEntity
import com.zennora.mask.message.db.entity.ThreadEntity
import com.zennora.mask.message.db.greendao.MessageEntityDao
import com.zennora.mask.message.db.greendao.ThreadEntityDao

import java.util.Date

class MessageDbModelImpl : MessageDbModel {
    /**
     * The DAOs are lazy, so the database opens on first use, not when this object is built.
     */
    private val messageEntityDao: MessageEntityDao by lazy { MessageDbFactory.create().getMessageEntityDao() }
    private val threadEntityDao: ThreadEntityDao by lazy { MessageDbFactory.create().getThreadEntityDao() }

    override fun get(id: Long): MessageEntity? {
        return messageEntityDao.load(id)
    }

    override fun getByMessageId(messageId: String): MessageEntity? {
        // unique() gives null when no row matches; greenDAO throws if more than one row does.
        return messageEntityDao.queryBuilder().where(MessageEntityDao.Properties.MessageId.eq(messageId)).unique()
    }

    override fun getMessagesFromTimeByLt(onwerId: Collection<String>, limit: Int, fromTime: Long): List<MessageEntity>? {
        // lt is strict, so a message dated exactly fromTime is left out. With limit 20 and
        // fromTime set to now, the call returns the 20 latest messages of those owners.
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
        // A duplicate returns null and writes nothing, while a new row returns its id.
        if (this.isExistByMessageId(messageEntity.messageId)) {
            return null
        }
        return insertInThread(messageEntity)
    }

    /**
     * A notice of the follow, comment and like types joins the thread of its type (thread id: the
     * type), which keeps it as its last message and counts it unread. Other rows are stored alone.
     */
    private fun insertInThread(entity: MessageEntity): Long {
        if (entity.messageType !in NOTICE_THREADS) {
            return messageEntityDao.insert(entity)
        }
        // The thread's string key is the message type as text, so each notice type has at most the
        // one thread this lookup finds.
        val threadId = entity.messageType.toString()
        val thread = threadEntityDao.queryBuilder().where(ThreadEntityDao.Properties.threadId.eq(threadId)).unique()
                ?: ThreadEntity().apply {
                    this.threadId = threadId
                    threadType = entity.messageType
                    createDate = Date()
                    // Inserting inside apply fills in thread.id, which the message row needs as
                    // its threadId.
                    threadEntityDao.insert(this)
                }
        entity.threadId = thread.id
        val id = messageEntityDao.insert(entity)
        // The update counts each stored notice once. For example, an unread count of 2 becomes 3,
        // and updateDate follows the message date so thread paging orders by the latest notice.
        thread.lastMessageId = id
        thread.unreadCount = thread.unreadCount + 1
        thread.updateDate = entity.messageDate ?: Date()
        threadEntityDao.update(thread)
        return id
    }

    override fun save(messageEntities: Array<MessageEntity>) {
        messageEntities.forEach {
            // Null entries and entries without a messageId are skipped. If the same messageId
            // appears twice in the array, the second copy is dropped because the first is already
            // stored.
            if (it == null || it.messageId == null) {
                return@forEach
            }
            if (!this.isExistByMessageId(it.messageId)) {
                insertInThread(it)
            }
        }
    }

    companion object {
        private val NOTICE_THREADS = setOf(ThreadEntity.MESSAGE_TYPE_FOLLOW, ThreadEntity.MESSAGE_TYPE_COMMENT,
                ThreadEntity.MESSAGE_TYPE_LIKE_FEED, ThreadEntity.MESSAGE_TYPE_LIKE_COMMENT)
    }
}
