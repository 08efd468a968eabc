package com.zennora.mask.message.model

import com.alibaba.android.arouter.facade.template.IProvider
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.bean.ThreadBean
import io.reactivex.Observable

/**
 * getMessages returns beans older than fromTime, newest first.
 */
interface MessageModel : IProvider {

    fun get(id: Long): MessageBean?

    fun getMessages(onwerId: Collection<String>, limit: Int, fromTime: Long): MutableList<MessageBean>?

    /** The thread with this string id; an error when there is none. */
    fun queryThread(threadId: String): Observable<ThreadBean>

    fun queryThreadById(id: Long): Observable<ThreadBean>

    /** One page of a thread's messages older than beforeDate, newest first. */
    fun queryMessages(threadId: Long, beforeDate: Long): Observable<List<MessageBean>>

    /** One page of the messages of the threads with these row ids, older than fromTime, newest first. */
    fun queryMessages(threadIds: List<String>, fromTime: Long): Observable<List<MessageBean>>

    fun queryThreads(types: List<ThreadBean.ThreadType>, limit: Int, fromTime: Long): Observable<List<ThreadBean>>

    fun insertThread(thread: ThreadBean): Observable<Long>

    fun updateThread(thread: ThreadBean): Observable<Unit>

    fun insertMessage(message: MessageBean): Observable<Long>

    fun markThreadRead(thread: ThreadBean): Observable<Any>

    fun markFollowRead(message: MessageBean): Observable<Any>
}
