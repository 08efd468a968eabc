package com.zennora.mask.message.page.contract

import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate
import com.zennora.mask.message.bean.MessageBean

interface MessageListContract {

    interface Actions : IPresenterDelegate<View> {
        fun openUserProfile(user: UserShipBrief)

        fun followBack(messageBean: MessageBean)

        fun refresh()

        fun loadMore()
    }

    interface View : IViewDelegate<Actions> {
        /** Replaces the rows on refresh, else appends them; hasMore keeps loading more on. */
        fun showMessages(messages: List<MessageBean>, refresh: Boolean, hasMore: Boolean)

        fun finishLoading()

        /** A new message on top. */
        fun addMessage(message: MessageBean)

        /** Redraws the rows of this user. */
        fun showUser(user: UserShipBrief)
    }
}
