/*
 * Renders the conversation list: each ThreadBean becomes a row with avatar, name, formatted update
 * time, an unread dot and a one-line preview of its last message. Text messages show their own
 * text, while voice, image and any other kind show a fixed bracketed label.
 */
package com.zennora.mask.message.page.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.comm.util.DateUtil
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.ThreadBean
import com.zennora.mask.message.bean.MessageBean

class ThreadAdapter(data: MutableList<ThreadBean>) : BaseQuickAdapter<ThreadBean, ThreadAdapter.ThreadViewHolder>(R.layout.message_thread_item, data) {

    companion object {}

    override fun convert(holder: ThreadViewHolder, item: ThreadBean) {
        GlideBuilder.with(holder.context)
            .url(item.threadAvatar)
            .loader(holder.getView<ImageView>(R.id.thread_item_avatar))
        holder.setText(R.id.thread_item_name, item.threadName)
        holder.setText(R.id.thread_item_time, DateUtil.formatFeedData(item.updateDate))
        // The dot shows only when unreadCount is above zero, so 3 shows it and 0 hides it.
        holder.setGone(R.id.thread_item_redpoint, item.unreadCount > 0)
        item.lastMessage?.let {
            // The labels read voice, image and other message respectively.
            when (val content = it.content) {
                is MessageBean.MessageText -> {
                    holder.setText(R.id.thread_item_content, content.text)
                }
                is MessageBean.MessageVoice -> {
                    holder.setText(R.id.thread_item_content, "[语音]")
                }
                is MessageBean.MessageImage -> {
                    holder.setText(R.id.thread_item_content, "[图片]")
                }
                else -> {
                    holder.setText(R.id.thread_item_content, "[其他消息]")
                }
            }
        } ?: let {
            holder.setText(R.id.thread_item_content, "")
        }


    }

    class ThreadViewHolder(view: View) : BaseViewHolder(view) {
        internal val context = view.context
    }
}
