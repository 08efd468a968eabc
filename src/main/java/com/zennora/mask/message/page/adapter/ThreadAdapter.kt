package com.zennora.mask.message.page.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zennora.mask.comm.glide.ImageLoader
import com.zennora.mask.comm.util.TimeFormatter
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.ThreadBean
import com.zennora.mask.message.bean.content.MessageContentImage
import com.zennora.mask.message.bean.content.MessageContentText
import com.zennora.mask.message.bean.content.MessageContentVoice

class ThreadAdapter(data: MutableList<ThreadBean>) : BaseQuickAdapter<ThreadBean, ThreadAdapter.ThreadViewHolder>(R.layout.message_thread_item, data) {

    companion object

    override fun convert(holder: ThreadViewHolder, item: ThreadBean) {
        ImageLoader.with(holder.context)
            .load(item.threadAvatar)
            .centerCrop()
            .into(holder.getView<ImageView>(R.id.thread_item_avatar))
        holder.setText(R.id.thread_item_name, item.threadName)
        holder.setText(R.id.thread_item_time, TimeFormatter.format(item.updateDate))
        // The red point is shown only when unreadCount is above zero; zero or a negative count
        // removes it.
        holder.setGone(R.id.thread_item_redpoint, item.unreadCount > 0)
        item.lastMessage?.let {
            // Text messages show their text; voice, image and any other type show a bracketed
            // label in its place.
            when (val content = it.content) {
                is MessageContentText -> {
                    holder.setText(R.id.thread_item_content, content.text)
                }
                is MessageContentVoice -> {
                    holder.setText(R.id.thread_item_content, "[语音]")
                }
                is MessageContentImage -> {
                    holder.setText(R.id.thread_item_content, "[图片]")
                }
                else -> {
                    holder.setText(R.id.thread_item_content, "[其他消息]")
                }
            }
        } ?: let {
            // With no last message the preview is cleared, so a recycled row shows no earlier
            // text.
            holder.setText(R.id.thread_item_content, "")
        }


    }

    class ThreadViewHolder(view: View) : BaseViewHolder(view) {
        internal val context = view.context
    }
}
