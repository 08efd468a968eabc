package com.zennora.mask.message.model

import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.db.MessageDbModel
import com.zennora.mask.message.db.MessageDbModelImpl

class MessageModelImpl : MessageModel {

    private val messageDbModel: MessageDbModel by lazy { MessageDbModelImpl() }

    override fun get(id: Long): MessageBean? {
        val messageEntity = messageDbModel.get(id) ?: return null
        return MessageBean.toBean(messageEntity)
    }

    override fun getMessages(onwerId: Collection<String>, limit: Int, fromTime: Long): MutableList<MessageBean>? {
        // A null from the database layer is passed on as null. An empty list gives an empty
        // result.
        val messageEntities = messageDbModel.getMessagesFromTimeByLt(onwerId, limit, fromTime) ?: return null
        val result = ArrayList<MessageBean>(messageEntities.size)
        messageEntities.forEach { result.add(MessageBean.toBean(it)) }
        return result
    }
}
