/*
 * Renders new-follower rows: avatar, gender badge, nickname, an optional mood line and a follow
 * button whose label and colours show whether the user is already followed. Only
 * CustomFriendFollow content is drawn, and taps on the button go to the adapter's child-click
 * listener.
 */
package com.zennora.mask.message.page.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean

class FollowerAdapter : BaseQuickAdapter<MessageBean, FollowerAdapter.FollowerViewHolder>(R.layout.message_item_follower) {

    override fun convert(holder: FollowerViewHolder, item: MessageBean) {
        holder.addOnClickListener(R.id.follower_action)
        val messageContent = item.content
        when (messageContent) {
            is MessageBean.CustomFriendFollow -> {
                GlideBuilder.with(holder.context)
                        .url(messageContent.user.avatar)
                        .cropCircle()
                        .defaultPlaceDrawable()
                        .loader(holder.getView<ImageView>(R.id.follower_avatar))
                // Gender 1 shows the male badge and 2 the female badge, since setGone with true
                // makes the view visible; any other value hides it.
                when (messageContent.user.gender) {
                    1 -> {
                        holder.setGone(R.id.follower_sex, true)
                        holder.setImageResource(R.id.follower_sex, R.drawable.avatar_male)
                    }

                    2 -> {
                        holder.setGone(R.id.follower_sex, true)
                        holder.setImageResource(R.id.follower_sex, R.drawable.avatar_female)
                    }

                    else -> {
                        holder.setGone(R.id.follower_sex, false)
                    }
                }
                holder.setText(R.id.follower_nickname, messageContent.user.nickname)

                // A null or empty mood removes the line from layout, so the row collapses instead
                // of leaving a blank gap.
                if (messageContent.user.mood.isNullOrEmpty()) {
                    holder.setGone(R.id.follower_mood, false)
                } else {
                    holder.setGone(R.id.follower_mood, true)
                    holder.setText(R.id.follower_mood, messageContent.user.mood)
                }

                // When isAttention is true, the user is already followed, and the button is grey
                // with the following label. Otherwise it is a solid button with the follow label
                // in white. Both branches set text, background and colour, so a recycled row never
                // mixes the two styles.
                if (messageContent.user.isAttention) {
                    holder.setText(R.id.follower_action, R.string.following)
                    holder.setBackgroundRes(R.id.follower_action, R.drawable.comm_btn_round_rect_grey)
                    holder.setTextColor(R.id.follower_action, holder.context.resources.getColor(R.color.colorBgC9))
                } else {
                    holder.setText(R.id.follower_action, R.string.follow)
                    holder.setBackgroundRes(R.id.follower_action, R.drawable.comm_btn_round_rect)
                    holder.setTextColor(R.id.follower_action, holder.context.resources.getColor(R.color.colorWhite))
                }
            }
        }
    }


    class FollowerViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Exposed to convert for image loading and resource lookups.
         */
        internal val context = view.context
    }
}
