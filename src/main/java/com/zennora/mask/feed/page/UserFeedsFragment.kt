/*
 * Shows one page of feeds for a user within a topic. The user and topic come from the fragment
 * arguments, and getFeeds passes their uids, with the page number and size, to
 * userModel.requestTopicFeeds.
 */
package com.zennora.mask.feed.page

import android.os.Bundle

import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.feed.bean.FeedSectionBean
import com.zennora.mask.feed.page.contract.FeedsContract
import com.zennora.mask.feed.page.view.UserFeedsFragmentViewDelegate
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel

import io.reactivex.Observable

class UserFeedsFragment : AbstractFeedListFragment<FeedsContract.View<FeedsContract.Presenter<*>>>() {

    override fun getContainer(): Int {
        // Tells the base list which FeedSectionBean container constant applies to this screen.
        return FeedSectionBean.CONTAINER_USER
    }

    override fun createView(): UserFeedsFragmentViewDelegate {
        return UserFeedsFragmentViewDelegate()
    }

    val userModel:IUserModel = UserModel()

    override fun getFeeds(page: Int,pageSize:Int): Observable<BasePageBean<FeedShipBrief>>? {
        // A missing argument gives a null uid here rather than an error.
        return userModel.requestTopicFeeds(user?.uid,topic?.uid,page,pageSize)
    }

    var user:UserBrief? = null
    var topic:TopicBrief? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // These are read before super.onActivityCreated, so both are set before the base class
        // continues its setup.
        user = arguments?.getParcelable("user")
        topic = arguments?.getParcelable("topic")
        super.onActivityCreated(savedInstanceState)
    }

}
