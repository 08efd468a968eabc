/*
 * Declares the message home screen's view and presenter contracts: the view refreshes the list,
 * paging state and placeholders, and the presenter loads, resets and opens links or topics.
 */
package com.zennora.mask.message.page.contract

import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface MessageHomeContract {

    interface View : IViewDelegate<Presenter> {
        fun notifyDataSetChanged()
        fun setLoadMore(endGone: Boolean)
        fun showBlackViews(isLogout: Boolean)
        fun removeBlackViews()
    }

    interface Presenter : IPresenterDelegate<View> {
        fun loadMessages()
        fun resetMessages()
        fun openUrlScheme(uri: String?)
        fun openTopicPage(topic: TopicBrief?)
        /**
         * Has an empty default, so a presenter with no login flow need not override it.
         */
        fun requestLogin() {}
    }
}
