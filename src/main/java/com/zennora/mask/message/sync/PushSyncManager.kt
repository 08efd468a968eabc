/*
 * Turns a chat push into a stored message: handlePush finds or creates the thread, builds and
 * inserts the MessageBean, then updates the thread's last message, unread count and update time
 * before posting the event. Every database call blocks on blockingFirst, so the work runs on the
 * caller's thread. Because of @Synchronized only one push is handled at a time, so the existence
 * check and the insert for one push id cannot interleave.
 */
package com.zennora.mask.message.sync

import com.zennora.mask.base.json.JsonBuilder
import com.zennora.mask.comm.json.JSONToBeanHandler
import com.zennora.mask.comm.rxbus.RxBus
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.bean.ThreadBean
import com.zennora.mask.message.db.MessageDbModelImpl
import com.zennora.mask.message.event.MessageEvent
import com.zennora.mask.message.model.MessageModelImpl
import com.zennora.mask.message.sync.bean.PushBean

/**
 * Stores a chat push (one-to-one or group) in its thread (created from the sender when it is new), counts it unread and
 * posts it as a MessageEvent. A push already stored is ignored.
 */
object PushSyncManager {

    private val messageModel by lazy { MessageModelImpl() }

    private val messageDbModel by lazy { MessageDbModelImpl() }

    @JvmStatic
    @Synchronized
    fun handlePush(push: PushBean) {
        // Skips other session types, pushes with no thread id or push id, and push ids already
        // stored, so a push delivered twice is counted once.
        if (push.sessionType != PushBean.THREAD_TYPE_CHAT && push.sessionType != PushBean.THREAD_TYPE_GROUP_CHAT
                || push.threadId == null || push.pushId == null || messageDbModel.isExistByMessageId(push.pushId)) {
            return
        }
        // Any error from queryThread, such as no stored thread, creates the thread instead.
        val thread = messageModel.queryThread(push.threadId).onErrorReturn { newThread(push) }.blockingFirst()
        val message = MessageBean()
        message.messageId = push.pushId
        message.threadId = thread.id
        message.sender = push.sender
        message.contentType = push.pushContentType
        val content = push.pushContent?.toString()
        // Content type 3 is parsed as voice and every other type as text; null content stays null.
        message.content = if (content == null) null else if (push.pushContentType == 3)
            JSONToBeanHandler.fromJsonString(content, MessageBean.MessageVoice::class.java)
        else JSONToBeanHandler.fromJsonString(content, MessageBean.MessageText::class.java)
        message.messageTime = push.pushTime
        message.createDate = System.currentTimeMillis()
        // The returned database id goes on the message before the event carries it.
        message.id = messageModel.insertMessage(message).blockingFirst()
        thread.lastMessage = message
        // Each push adds one: 2 unread becomes 3.
        thread.unreadCount = thread.unreadCount + 1
        thread.updateDate = push.pushTime
        messageModel.updateThread(thread).blockingFirst()
        RxBus.getDefault().post(MessageEvent(thread, message))
    }

    private fun newThread(push: PushBean): ThreadBean {
        val thread = ThreadBean()
        thread.threadId = push.threadId
        thread.threadName = push.sender?.nickname
        thread.threadAvatar = push.sender?.avatar
        thread.threadType = if (push.sessionType == PushBean.THREAD_TYPE_GROUP_CHAT) ThreadBean.ThreadType.GROUP_CHAT else ThreadBean.ThreadType.CHAT
        // The sender's gender and user id are kept as a JSON string on the thread.
        thread.expand = JsonBuilder().put("gender", push.sender?.gender).put("userId", push.sender?.uid).toString()
        thread.createDate = System.currentTimeMillis()
        thread.updateDate = push.pushTime
        // Inserted before returning, so the thread handlePush updates has its database id.
        thread.id = messageModel.insertThread(thread).blockingFirst()
        return thread
    }
}
