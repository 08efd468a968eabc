package com.zennora.mask.feed.page.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.feed.R
import com.zennora.mask.feed.page.UserFeedsFragment
import com.zennora.mask.feed.page.contract.UserProfileContract

/**
 * The user's name and mood with follow, chat and close buttons over the user's feeds; the brief is fetched on open.
 */
class UserProfileViewDelegate(private var brief: UserShipBrief?) : BaseView<UserProfileContract.UserProfilePresenterView>(),
        UserProfileContract.UserProfileView {

    override fun getLayoutId(): Int = R.layout.feed_activity_user_profile

    override fun initViews(root: View) {
        super.initViews(root)
        findViewById<TextView>(R.id.user_profile_follow).setOnClickListener {
            val attend = brief?.canAttend() ?: false
            // Shown at once; onAttentionChangeFailed puts the old state back.
            (it as TextView).setText(if (attend) R.string.user_profile_unfollow else R.string.user_profile_follow)
            presenter.changeAttention(attend)
        }
        findViewById<View>(R.id.user_profile_chat).setOnClickListener { presenter.openChat() }
        findViewById<View>(R.id.user_profile_close).setOnClickListener { presenter.closeActivity() }
        brief?.let { showUserBrief(it) }
        presenter.fetchUserBrief()
        val feeds = UserFeedsFragment()
        feeds.arguments = Bundle().apply { putParcelable("user", brief) }
        activity.supportFragmentManager.beginTransaction().replace(R.id.user_profile_feeds, feeds).commit()
        // The lazy-loading list loads once it is visible and its activity is created.
        feeds.userVisibleHint = true
    }

    override fun showUserBrief(brief: UserShipBrief) {
        this.brief = brief
        findViewById<TextView>(R.id.user_profile_name).text = brief.nickname
        findViewById<TextView>(R.id.user_profile_mood).text = brief.mood
        findViewById<TextView>(R.id.user_profile_follow).setText(
                if (brief.canAttend()) R.string.user_profile_follow else R.string.user_profile_unfollow)
    }

    override fun onAttentionChangeFailed(attend: Boolean) {
        brief?.let { showUserBrief(it) }
    }
}
