/*
 * Lists one user's feeds on top of AbstractFeedListFragment, which pages through getFeeds. The
 * user comes from the "user" argument and is read before the base onCreate, and the model is
 * created after it. Between onViewCreated and onDestroyView the fragment is the host activity's
 * touch listener and passes touches to its view delegate.
 */
package com.zennora.mask.feed.page

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.feed.page.view.UsersRecentFeedsViewDelegate
import io.reactivex.Observable

class UsersRecentFeedsFragment : AbstractFeedListFragment<UsersRecentFeedsViewDelegate>(), UsersRecentFeedsActivity.TouchListener {

    private var user: UserBrief? = null
    /**
     * Null until onCreate completes; getFeeds relies on this to return an empty stream.
     */
    private var feedModel: IUserModel? = null

    override fun createView(): UsersRecentFeedsViewDelegate {
        return createFeedViewDelegate()
    }

    override fun getContainer(): Int {
        return 2
    }

    /**
     * The user's feeds, newest first. Without a model the list loads nothing.
     */
    override fun getFeeds(offset: Int, limit: Int): Observable<BasePageBean<FeedShipBrief>> {
        // A missing user passes a null uid, and the second filter argument is always null.
        return feedModel?.requestTopicFeeds(user?.uid, null, offset, limit) ?: Observable.empty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        user = arguments?.getParcelable("user")
        super.onCreate(savedInstanceState)
        feedModel = UserModel()
    }

    override fun onTouch(e: MotionEvent): Boolean {
        // Returns the delegate's result, which the activity ignores.
        return viewDelegate.onTouch(e)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? UsersRecentFeedsActivity)?.touchListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? UsersRecentFeedsActivity)?.touchListener = this
    }

    fun createFeedViewDelegate(): UsersRecentFeedsViewDelegate {
        // Assigns the field before returning, so viewDelegate is set as soon as createView is
        // called.
        viewDelegate = UsersRecentFeedsViewDelegate(user)
        return viewDelegate
    }

    /**
     * Feeds reload on every visibility change, both shown and hidden; the first load is the base's lazy load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // The refresh runs before the base records the new hint, and is skipped until the first
        // load has happened.
        if (hasLoad()) refreshFeeds(true)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
