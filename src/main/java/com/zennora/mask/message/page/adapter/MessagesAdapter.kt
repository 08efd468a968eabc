/*
 * Binds each MessageBean to an item_messages row, choosing the layout by the runtime type of its
 * content. A system notification shows its title and message with the launcher icon. Comment,
 * like-feed and like-comment contents share commBaseFeed and differ only in the type icon. Click
 * listeners for the quote and topic areas are added on each bind, so the host can respond through
 * the adapter's child-click callback. Because rows are recycled, each branch sets the visibility
 * of the type icon, gender icon and quote layout itself.
 */
package com.zennora.mask.message.page.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.comm.util.UriUtil
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.sync.MessageSyncImpl

class MessagesAdapter(data: List<MessageBean>) :
        BaseQuickAdapter<MessageBean, MessagesAdapter.MessageViewHolder>(R.layout.item_messages, data) {
    override fun convert(helper: MessageViewHolder, item: MessageBean) {
        helper.bind(item)
    }

    class MessageViewHolder(view: View) : BaseViewHolder(view) {

        var context: Context = view.context

        var that: MessageViewHolder = this

        fun bind(item: MessageBean) {
            that.addOnClickListener(R.id.message_item_quote_layout)
            that.addOnClickListener(R.id.message_item_topic_layout)
            // Content of any other type matches no branch, so the row keeps whatever its recycled
            // holder last showed.
            when (item.content) {
                is MessageBean.SystemNotification -> {
                    that.setText(R.id.messages_item_nickname, (item.content as MessageBean.SystemNotification).title)
                    that.setText(R.id.messages_item_content_title, (item.content as MessageBean.SystemNotification).message)
                    // 使用launcher图标
                    that.setImageResource(R.id.messages_item_avatar, R.mipmap.ic_launcher)
                    // Glide then loads the same launcher resource through a resource Uri, cropped
                    // to a circle, replacing the plain icon set just above.
                    GlideBuilder
                            .with(context)
                            .uri(UriUtil.resourceIdToUri(context, R.mipmap.ic_launcher))
                            .cropCircle()
                            .loader(that.getView<ImageView>(R.id.messages_item_avatar))
                    // In this helper, setGone with false hides the view: the type icon and quote
                    // layout are hidden for notifications, and gender 0 hides the sex icon.
                    that.setGone(R.id.messages_item_type_icon, false)
                    updateUserGender(that, 0)
                    that.setGone(R.id.message_item_quote_layout, false)
                }

                is MessageBean.CustomComment -> {
                    // Each feed branch casts its content to CustomBaseFeed so all three can share
                    // one binding path.
                    commBaseFeed(item.content as MessageBean.CustomBaseFeed)
                    that.setImageResource(R.id.messages_item_type_icon, R.drawable.msg_comment_icon)
                }

                is MessageBean.CustomLikeFeed -> {
                    commBaseFeed(item.content as MessageBean.CustomBaseFeed)
                    that.setImageResource(R.id.messages_item_type_icon, R.drawable.msg_flower_icon)
                }

                is MessageBean.CustomLikeComment -> {
                    commBaseFeed(item.content as MessageBean.CustomBaseFeed)
                    that.setImageResource(R.id.messages_item_type_icon, R.drawable.msg_like_icon)
                }
            }
        }

        // 1 为男，2 为女，其他隐藏性别图标
        private fun updateUserGender(holder: BaseViewHolder, gender: Int) {
            when (gender) {
                1 -> {
                    // Here setGone with true makes the sex icon visible again before its image is
                    // set, since a recycled row may have hidden it.
                    holder.setGone(R.id.messages_item_sex, true)
                    holder.setImageResource(R.id.messages_item_sex, R.drawable.avatar_male)
                }
                2 -> {
                    holder.setGone(R.id.messages_item_sex, true)
                    holder.setImageResource(R.id.messages_item_sex, R.drawable.avatar_female)
                }

                else -> {
                    holder.setGone(R.id.messages_item_sex, false)
                }
            }
        }

        /**
         * A missing user yields a null nickname and avatar and gender 0, which hides the sex icon.
         * The title and quoted content come from the feed itself, and the topic name from its
         * topic.
         */
        private fun commBaseFeed(contentBase: MessageBean.CustomBaseFeed) {
            val user = contentBase.user
            that.setText(R.id.messages_item_nickname, user?.nickname)
            GlideBuilder
                    .with(context)
                    .url(contentBase.user?.avatar)
                    .cropCircle()
                    .loader(that.getView<ImageView>(R.id.messages_item_avatar))
            // setVisible switches between visible and invisible, which undoes the gone state a
            // notification row may have left on this view.
            that.setVisible(R.id.messages_item_type_icon, true)
            updateUserGender(that, contentBase.user?.gender ?: 0)
            that.setText(R.id.messages_item_content_title, contentBase.title)
            that.setVisible(R.id.message_item_quote_layout, true)
            that.setText(R.id.message_item_topic_name, contentBase.topic?.name)
            that.setText(R.id.message_item_quote_content, contentBase.content)
        }
    }

    companion object {
        private val TAG = "ljj_" + MessageSyncImpl::class.java.simpleName
        const val systemRecommend: String = "系统推荐"
    }
}
