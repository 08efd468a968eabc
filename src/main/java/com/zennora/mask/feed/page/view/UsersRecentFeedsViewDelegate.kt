package com.zennora.mask.feed.page.view

import android.view.MotionEvent
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.feed.page.contract.FeedsContract

/**
 * The feed list of the recent-feeds page. A downward swipe that starts while the list is at its
 * top closes the page.
 */
class UsersRecentFeedsViewDelegate(val user: UserBrief?) : FeedListViewDelegate<FeedsContract.Presenter<*>>() {

    private var downY = -1f

    fun onTouch(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = if (recyclerView?.canScrollVertically(-1) == false) e.rawY else -1f
            MotionEvent.ACTION_UP -> if (downY >= 0 && e.rawY - downY > recyclerView.height / 4) {
                activity.finish()
                return true
            }
        }
        return false
    }
}
