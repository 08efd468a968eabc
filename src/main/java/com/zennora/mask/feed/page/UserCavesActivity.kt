/*
 * Hosts the caves screen for one user. It builds a UserCavesViewDelegate for the user named by the
 * "user_id" extra, or for the signed-in user when there is no extra. It then seeds the delegate
 * with a single blank topic, so one tab and one feed page appear. The activity also serves as the
 * presenter for that view.
 */
package com.zennora.mask.feed.page

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity
import com.zennora.mask.comm.network.NetworkParams
import com.zennora.mask.feed.page.contract.UserCavesContract
import com.zennora.mask.feed.page.view.UserCavesViewDelegate
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel

@Route(path = "/feed/page/caves_activity")
class UserCavesActivity : BasePlayActivity<UserCavesContract.View>(), UserCavesContract.Presenter{

    var userID:String? = null

    val userModel:IUserModel = UserModel()

    override fun createView(): UserCavesViewDelegate {
        // The delegate's user is the one of the "user_id" extra, else the signed-in user.
        val uid = intent.getStringExtra("user_id") ?: return UserCavesViewDelegate(NetworkParams.getUser())
        return UserCavesViewDelegate(UserBrief().apply { this.uid = uid })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same fallback as createView, except that the id comes from userModel when the extra is
        // absent.
        userID = intent.getStringExtra("user_id") ?: userModel.getSelfID()
        // One topic gives one tab, and each onTopics call appends, so a second call would add a
        // second tab.
        viewDelegate.onTopics(listOf(TopicBrief()))
    }

    override fun onMediaServiceConnected() {

    }

    override fun onMediaPlaying(mediaUid: String?) {

    }

    override fun onMediaStop(mediaUid: String?) {

    }

    override fun onMediaPause(mediaUid: String?) {

    }

    override fun onMediaCompleted(mediaUid: String?) {

    }

    override fun onPlayerError(mediaUid: String?) {

    }

    override fun onMediaLoading(mediaUid: String?) {

    }
}
