/*
 * Renders notification rows for comments on feeds, likes on feeds and likes on comments. convert
 * checks the content subtype and passes it to MessageViewHolder.bindFeed, which fills the shared
 * user and feed fields; convert then sets a type icon for that subtype. Taps on the left area and
 * on the nickname go to the adapter's child-click listener.
 */
package com.zennora.mask.message.page.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean

class CustomMsgAdapter : BaseQuickAdapter<MessageBean, CustomMsgAdapter.MessageViewHolder>(R.layout.message_item_custom) {

    /**
     * Click listeners are added before the type check, so a row whose content matches none of the
     * three branches still reports taps on these views.
     */
    override fun convert(holder: MessageViewHolder, item: MessageBean) {
        holder.addOnClickListener(R.id.message_item_left)
        holder.addOnClickListener(R.id.messages_item_nickname)
        val content = item.content
        // Every branch hands content to bindFeed, so each subtype is a CustomBaseFeed; only the
        // icon drawable differs.
        when (content) {
            is MessageBean.CustomComment -> {
                holder.bindFeed(content)
                holder.setImageResource(R.id.messages_item_type_icon, R.drawable.msg_comment_icon)
            }

            is MessageBean.CustomLikeFeed -> {
                holder.bindFeed(content)
                holder.setImageResource(R.id.messages_item_type_icon, R.drawable.msg_flower_icon)
            }

            is MessageBean.CustomLikeComment -> {
                holder.bindFeed(content)
                holder.setImageResource(R.id.messages_item_type_icon, R.drawable.msg_like_icon)
            }
        }
    }

    class MessageViewHolder(view: View) : BaseViewHolder(view) {

        private val context = view.context

        /**
         * Gender 1 shows the male badge and 2 the female badge, because setGone with true makes
         * the view visible; any other value removes the icon from layout.
         */
        private fun setSexIcon(holder: BaseViewHolder, sex: Int) {
            when (sex) {
                1 -> {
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
         * Fills the nickname, circular avatar, gender badge and the quoted feed's title, topic
         * name and content from one CustomBaseFeed.
         */
        fun bindFeed(base: MessageBean.CustomBaseFeed) {
            setText(R.id.messages_item_nickname, base.user?.nickname)
            GlideBuilder.with(context)
                    .url(base.user?.avatar)
                    .cropCircle()
                    .defaultPlaceDrawable()
                    .loader(getView<ImageView>(R.id.messages_item_avatar))
            setVisible(R.id.messages_item_type_icon, true)
            // A missing user or gender, like the nickname and avatar lookups above, falls through
            // to the hidden sex icon.
            setSexIcon(holder = this, sex = base.user?.gender ?: 0)

            setText(R.id.messages_item_content_title, base.title)
            // A null topic sets null text, which empties the view instead of leaving a recycled
            // row's old topic.
            setText(R.id.message_item_topic_name, base.topic?.name)
            setText(R.id.message_item_quote_content, base.content)
        }

    }

}
