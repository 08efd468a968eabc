/*
 * An MVP contract that pairs the profile presenter with the profile view, each typed by the other.
 * The presenter takes follow, fetch, close and chat requests, and the view shows a fetched brief
 * and hears of failed follow changes.
 */
package com.zennora.mask.feed.page.contract

import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface UserProfileContract {

    interface UserProfilePresenterView : IPresenterDelegate<UserProfileView> {
        /** Follows (attend true) or unfollows the user. */
        fun changeAttention(attend: Boolean)

        fun fetchUserBrief()

        fun closeActivity()

        fun openChat()
    }

    interface UserProfileView : IViewDelegate<UserProfilePresenterView> {
        fun showUserBrief(brief: UserShipBrief)

        fun onAttentionChangeFailed(attend: Boolean)
    }
}
