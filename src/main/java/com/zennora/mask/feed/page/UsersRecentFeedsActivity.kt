/*
 * Shows a user's recent feeds through a view delegate built from the "user" extra. The delegate
 * holds the feed fragment. Every touch reaching the activity is first handed to an optional
 * TouchListener, which UsersRecentFeedsFragment sets while its view exists, and is then dispatched
 * normally. makeFragmentVisible marks the delegate's fragment as visible to the user.
 */
package com.zennora.mask.feed.page

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MotionEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.CommResources
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.util.StatusBarUtils
import com.zennora.mask.feed.page.contract.UsersRecentContract
import com.zennora.mask.feed.page.view.UsersRecentViewDelegate

@Route(path = "/feed/page/users_recent_feeds_activity")
class UsersRecentFeedsActivity : BaseActivity<UsersRecentContract.UsersRecentView>(), UsersRecentContract.UsersRecentPresenterView {

    /**
     * Read before the base onCreate so it is set when the delegate is built.
     */
    private var user: UserBrief? = null
    var touchListener: TouchListener? = null

    override fun createView(): UsersRecentContract.UsersRecentView {
        return UsersRecentViewDelegate(user)
    }

    fun onLoadError(text: String?) {

    }

    /**
     * Does nothing when the delegate is of another type or has no fragment.
     */
    override fun makeFragmentVisible() {
        (viewDelegate as? UsersRecentViewDelegate)?.fragment?.userVisibleHint = true
    }

    fun onShowMessage(msg: String?) {

    }

    fun onShowWarning(msg: String?) {

    }

    fun onShowInfo(msg: String?) {

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The listener's result is ignored, so the event is always dispatched as well.
        touchListener?.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    fun onShowProgress(msg: String?) {

    }

    fun onHideProgress(msg: String?) {

    }

    override fun finish() {
        super.finish()
        // Runs after every finish call, so each close plays the fade-in and slide-out-bottom
        // animation.
        overridePendingTransition(CommResources.AnimResources.fade_in, CommResources.AnimResources.slide_out_bottom)
    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBar(this)
        user = intent.getParcelableExtra("user")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the fragment reference so no touches are forwarded after destruction.
        touchListener = null
    }

    interface TouchListener {
        fun onTouch(e: MotionEvent): Boolean
    }
}
