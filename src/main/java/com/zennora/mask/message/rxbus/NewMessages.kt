/*
 * Holds a nullable, replaceable list of messages in one object.
 */
package com.zennora.mask.message.rxbus

import com.zennora.mask.message.bean.MessageBean

class NewMessages(var messages: List<MessageBean>?)
