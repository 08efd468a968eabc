/*
 * Exposes the message store to the rest of the app as an ARouter provider. The plain get methods
 * read synchronously through MessageDbModelImpl. The Observable methods use the same singleton
 * DAOs directly and wrap each query in fromCallable, so no database work runs until subscription.
 * Thread lookups come in two forms, by string key (threadId) or by row id, and message and thread
 * paging both take rows strictly older than a given time, newest first.
 */
package com.zennora.mask.message.model

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.bean.ThreadBean
import com.zennora.mask.message.db.MessageDbFactory
import com.zennora.mask.message.db.MessageDbModel
import com.zennora.mask.message.db.MessageDbModelImpl
import com.zennora.mask.message.db.greendao.MessageEntityDao
import com.zennora.mask.message.db.greendao.ThreadEntityDao
import io.reactivex.Observable
import java.util.Date

/**
 * Callers look up this provider by this path; init needs no setup because every DAO is opened
 * lazily.
 */
@Route(path = "/message/model/message")
class MessageModelImpl : MessageModel {

    private val messageDbModel: MessageDbModel by lazy { MessageDbModelImpl() }

    private val messageDao by lazy { MessageDbFactory.create().getMessageEntityDao() }

    private val threadDao by lazy { MessageDbFactory.create().getThreadEntityDao() }

    override fun init(context: Context?) {
    }

    override fun get(id: Long): MessageBean? {
        val messageEntity = messageDbModel.get(id) ?: return null
        return MessageBean.toBean(messageEntity)
    }

    /**
     * Rows are converted one by one into beans, keeping the newest-first order.
     */
    override fun getMessages(onwerId: Collection<String>, limit: Int, fromTime: Long): MutableList<MessageBean>? {
        val messageEntities = messageDbModel.getMessagesFromTimeByLt(onwerId, limit, fromTime) ?: return null
        val result = ArrayList<MessageBean>(messageEntities.size)
        messageEntities.forEach { result.add(MessageBean.toBean(it)) }
        return result
    }

    /**
     * This lookup uses the string key, such as a notice type written as text, not the row id that
     * queryThreadById loads.
     */
    override fun queryThread(threadId: String): Observable<ThreadBean> = Observable.fromCallable {
        ThreadBean.switchToBean(threadDao.queryBuilder().where(ThreadEntityDao.Properties.threadId.eq(threadId)).unique())
    }

    override fun queryThreadById(id: Long): Observable<ThreadBean> = Observable.fromCallable {
        ThreadBean.switchToBean(threadDao.load(id))
    }

    /**
     * The row id is turned into text here and parsed back to Long by the list overload.
     */
    override fun queryMessages(threadId: Long, beforeDate: Long): Observable<List<MessageBean>> =
            queryMessages(listOf(threadId.toString()), beforeDate)

    /**
     * A non-numeric id makes toLong throw, which the Observable emits as an error. Pages are fixed
     * at PAGE_SIZE rows, and the next page passes the oldest messageDate already shown.
     */
    override fun queryMessages(threadIds: List<String>, fromTime: Long): Observable<List<MessageBean>> = Observable.fromCallable {
        messageDao.queryBuilder()
                .where(MessageEntityDao.Properties.ThreadId.`in`(threadIds.map { it.toLong() }),
                        MessageEntityDao.Properties.MessageDate.lt(Date(fromTime)))
                .orderDesc(MessageEntityDao.Properties.MessageDate)
                .limit(PAGE_SIZE)
                .list()
                .map { MessageBean.toBean(it) }
    }

    /**
     * Each ThreadType is matched by its value, and paging uses updateDate in the same way messages
     * use messageDate.
     */
    override fun queryThreads(types: List<ThreadBean.ThreadType>, limit: Int, fromTime: Long): Observable<List<ThreadBean>> = Observable.fromCallable {
        threadDao.queryBuilder()
                .where(ThreadEntityDao.Properties.threadType.`in`(types.map { it.value }),
                        ThreadEntityDao.Properties.updateDate.lt(Date(fromTime)))
                .orderDesc(ThreadEntityDao.Properties.updateDate)
                .limit(limit)
                .list()
                .map { ThreadBean.switchToBean(it) }
    }

    override fun insertThread(thread: ThreadBean): Observable<Long> = Observable.fromCallable {
        threadDao.insert(thread.switchToEntity())
    }

    override fun updateThread(thread: ThreadBean): Observable<Unit> = Observable.fromCallable {
        threadDao.update(thread.switchToEntity())
    }

    override fun insertMessage(message: MessageBean): Observable<Long> = Observable.fromCallable {
        messageDao.insert(message.switchToEntity())
    }

    /**
     * The unread count on the caller's bean is zeroed at call time, but the row is only written on
     * subscription. map widens the Unit result to Any.
     */
    override fun markThreadRead(thread: ThreadBean): Observable<Any> {
        thread.unreadCount = 0
        return updateThread(thread).map { it }
    }

    /** A follow notice the user has answered keeps state 1 (read). */
    override fun markFollowRead(message: MessageBean): Observable<Any> = Observable.fromCallable<Any> {
        // The row is loaded fresh so only state changes and other columns keep their stored
        // values. If no row has this id, entity is null and the Observable emits the
        // NullPointerException.
        val entity = messageDao.load(message.id)
        entity.state = 1
        messageDao.update(entity)
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
