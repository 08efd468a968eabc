package com.zennora.mask.message.model

import com.zennora.mask.message.bean.MessageBean

/**
 * getMessages returns beans older than fromTime, newest first.
 */
interface MessageModel {

    fun get(id: Long): MessageBean?

    fun getMessages(onwerId: Collection<String>, limit: Int, fromTime: Long): MutableList<MessageBean>?

}
