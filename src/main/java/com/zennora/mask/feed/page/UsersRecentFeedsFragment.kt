package com.zennora.mask.feed.page

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.model.IFeedModel
import com.zennora.mask.comm.mvp.base.MvpPresenter
import com.zennora.mask.feed.page.contract.FeedListContract
import com.zennora.mask.feed.page.view.UsersRecentFeedsViewDelegate
import io.reactivex.Observable

class UsersRecentFeedsFragment : AbstractFeedListFragment(), UsersRecentFeedsActivity.TouchListener {

    private var user: UserBrief? = null
    private var feedModel: IFeedModel? = null

    lateinit var viewDelegate: UsersRecentFeedsViewDelegate

    override fun createViewDelegate(): MvpPresenter {
        return createFeedViewDelegate()
    }

    override fun getPageType(): Int {
        return 2
    }

    /**
     * page is ignored. If no IFeedModel was resolved, the list loads nothing.
     */
    override fun getFeedObservable(page: Int): Observable<BasePageBean<FeedShipBrief>> {
        return feedModel?.fetchRecentFeeds() ?: Observable.empty()
    }

    /**
     * user must be set before super.onCreate because createFeedViewDelegate builds the delegate
     * from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        user = arguments?.getParcelable("user")
        super.onCreate(savedInstanceState)
        feedModel = ARouter.getInstance().navigation(IFeedModel::class.java)
    }

    /**
     * viewDelegate is assigned in createFeedViewDelegate. A touch arriving before that throws.
     */
    override fun onTouch(e: MotionEvent): Boolean {
        return viewDelegate.onTouch(e)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? UsersRecentFeedsActivity)?.touchListener = null
    }

    /**
     * Registration follows the view lifecycle: set here, cleared in onDestroyView, so touches
     * never reach a destroyed view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? UsersRecentFeedsActivity)?.touchListener = this
    }

    override fun createFeedViewDelegate(): FeedListContract.FeedListView<*> {
        viewDelegate = UsersRecentFeedsViewDelegate(user)
        return viewDelegate
    }

    /**
     * Feeds reload on every visibility change, both shown and hidden.
     */
    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        loadFeeds()
    }
}
