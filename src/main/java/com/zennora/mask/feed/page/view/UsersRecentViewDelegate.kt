/*
 * Sets the user's nickname as the page title and hosts a feed fragment that receives the user as
 * an argument. It then asks the presenter to make that fragment visible.
 */
package com.zennora.mask.feed.page.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.feed.R
import com.zennora.mask.feed.page.UsersRecentFeedsFragment
import com.zennora.mask.feed.page.contract.UsersRecentContract

/**
 * The user's name over a UsersRecentFeedsFragment listing the user's recent feeds.
 */
class UsersRecentViewDelegate(private val user: UserBrief?) : BaseView<UsersRecentContract.UsersRecentPresenterView>(),
        UsersRecentContract.UsersRecentView {

    /**
     * This is null until initViews runs, and it is already assigned by the time
     * makeFragmentVisible is called.
     */
    var fragment: UsersRecentFeedsFragment? = null

    override fun getLayoutId(): Int = R.layout.feed_activity_users_recent

    override fun initViews(root: View) {
        super.initViews(root)
        // A null user gives a null nickname, which the TextView shows as empty text.
        findViewById<TextView>(R.id.users_recent_name).text = user?.nickname
        val f = UsersRecentFeedsFragment()
        f.arguments = Bundle().apply { putParcelable("user", user) }
        fragment = f
        activity.supportFragmentManager.beginTransaction().replace(R.id.users_recent_container, f).commit()
        presenter.makeFragmentVisible()
    }
}
