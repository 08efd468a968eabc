/*
 * Reads pending push messages from the push content provider, turns each row into a MessageEntity,
 * and later deletes the handled rows by id. sycnMessages queries rows dated after the given time,
 * oldest first, and parses each row's JSON into a PushBean whose fields are copied over.
 * deleteMessages sends the ids as strings to the provider's delete.
 */
package com.zennora.mask.message.sync

import android.content.Context
import android.net.Uri
import com.zennora.mask.comm.json.JSONToBeanHandler
import com.zennora.mask.message.db.entity.MessageEntity
import com.zennora.mask.push.bean.PushBean
import com.zennora.mask.push.config.PushProviderConfig
import java.util.Date

class MessageSyncImpl(private val context: Context) : MessageSync{

    companion object {
        private val TAG = "ljj_${MessageSyncImpl::class.java.simpleName}"
        private val PUSH_MESSAGES = Uri.parse("content://${PushProviderConfig.AUTHORITY}/${PushProviderConfig.MESSAGE_TABLE_NAME}")
    }

    override fun deleteMessages(ids: List<Long>) {
        //删除已经处理过的消息
        val stringArray = arrayOfNulls<String>(ids.size)
        ids.forEachIndexed { index, item ->
            stringArray[index] = item.toString()
        }
        context.contentResolver.delete(PUSH_MESSAGES, null, stringArray)
    }
    override fun sycnMessages(lastSyncTime: Long): Array<MessageEntity> {
        val lastSyncTime = Date(lastSyncTime)
        // The strict greater-than skips a row dated exactly at lastSyncTime.
        var cursor = context.contentResolver.query(PUSH_MESSAGES, null,
                PushProviderConfig.DB_META_DATE + " > ?", arrayOf(lastSyncTime.time.toString()), PushProviderConfig.DB_META_DATE + " ASC")
        try {
        // A null or empty cursor yields an empty array, and the finally block still closes any
        // non-null cursor.
        if (cursor == null || !cursor.moveToFirst()){
            return arrayOf()
        }
        val entitys = Array(cursor.count, {i -> MessageEntity()})
        // Starting at -1 makes ++p fill index 0 first, so the last row lands at count - 1.
        var p = -1;
        do {
            //push数据库内容
            val pushContent = cursor.getString(cursor.getColumnIndex(PushProviderConfig.DB_META_PUSH_CONTENT))
            val pushBean: PushBean = JSONToBeanHandler.fromJsonString(pushContent, PushBean::class.java)
            val messageEntity = MessageEntity()
            // The push row's id, for deleteMessages once the message is stored
            messageEntity.id = cursor.getLong(cursor.getColumnIndex(PushProviderConfig.DB_META_ID))
            messageEntity.messageId = pushBean.id
            messageEntity.messageType = pushBean.pushType
            messageEntity.onwerId = pushBean.receiverId
            messageEntity.sender = pushBean.sender
            messageEntity.contentType = pushBean.pushContentType
            messageEntity.content = pushBean.pushContent
            messageEntity.messageDate = Date(pushBean.pushTime)
            // This is the read time, not the push time, which is why the handler caps its stored
            // sync time at the query start.
            messageEntity.createDate = Date()
            entitys[++p] = messageEntity
        } while (cursor.moveToNext())
        return entitys
        } finally {
            cursor?.close()
        }
    }
}
