/*
 * Shows one user's profile, keeping a single UserShipBrief that comes from the "user" extra or is
 * built from a bare "user_id" extra. The brief is passed to the view delegate when it is created,
 * and is then kept current by the load observer and by attention changes. Calls from the view go
 * through UserModel, and their results go back to the view delegate. Attention results are also
 * posted on RxBus. A receiver registered in onCreate refetches the brief on refresh broadcasts and
 * is unregistered in onDestroy.
 */
package com.zennora.mask.feed.page

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.rxbus.RxBus
import com.zennora.mask.comm.busbean.UserBriefEvent
import com.zennora.mask.comm.mvp.CommonRequestCallBack
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.receiver.ChatBroadcastReceiver
import com.zennora.mask.comm.receiver.ReceiverCallback
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.comm.util.StatusBarUtils
import com.zennora.mask.comm.widget.msg.MsgType
import com.zennora.mask.feed.page.contract.UserProfileContract
import com.zennora.mask.feed.page.view.UserProfileViewDelegate
import com.zennora.mask.user.model.callback.UserModelCallback
import com.zennora.mask.user.model.impl.UserModel
import io.reactivex.disposables.Disposable

@Route(path = "/feed/page/user_profile_feeds_activity")
class UserProfileFeedsActivity : BaseActivity<UserProfileContract.UserProfileView>(), UserProfileContract.UserProfilePresenterView {

    /**
     * Shared state: read by createView, openChat and both requests; replaced by
     * UserProfileLoadObserver; its relationship is patched after a successful attention change.
     */
    private var brief: UserShipBrief? = null
    /**
     * Stays null when onCreate finishes early, so onDestroy skips unregistering.
     */
    private var receiver: ChatBroadcastReceiver? = null

    private lateinit var userModel: UserModel

    override fun createView(): UserProfileContract.UserProfileView {
        return UserProfileViewDelegate(brief)
    }

    fun onLoadError(text: String?) {

    }

    override fun changeAttention(attend: Boolean) {
        // The request sends the current brief's canAttend() (false when brief is null), not
        // attend; attend is only passed on in the event and the failure callback.
        register(userModel.changeAttention(brief?.uid, brief?.canAttend() ?: false, object : UserModelCallback(this) {
            override fun onSuccess(data: UserShipBrief?) {
                super.onSuccess(data)
                // Only relationship is copied into the existing brief, so its other fields stay.
                // Null data leaves the brief unchanged and posts no event.
                if (data != null) {
                    brief?.relationship = data.relationship
                    RxBus.getDefault().post(UserBriefEvent(attend, brief))
                }
            }

            // The view is given the state it asked for, so it can react to the failed change.
            override fun onError(msg: String?) {
                super.onError(msg)
                (this@UserProfileFeedsActivity.viewDelegate as UserProfileContract.UserProfileView).onAttentionChangeFailed(attend)
            }
        }))
    }

    fun onShowEmpty() {

    }

    fun onShowMessage(msg: String?) {

    }

    fun onShowWarning(msg: String?) {

    }

    fun onShowInfo(msg: String?) {

    }

    fun onShowProgress(msg: String?) {

    }

    fun onHideProgress(msg: String?) {

    }

    override fun fetchUserBrief() {
        // Nothing is requested when brief or its uid is null.
        brief?.uid?.let {
            register(
                    RxUtils.defaultCallback(
                            userModel.fetchBrief(it),
                            UserProfileLoadObserver(this)))
        }
    }

    override fun closeActivity() {
        finish()
    }

    override fun openChat() {
        if (brief != null) {
            ARouter.getInstance().build("/message/page/chat")
                    .withParcelable("user", brief)
                    .navigation(this)
        } else {
            (viewDelegate as UserProfileContract.UserProfileView).showMessage(MsgType.NORMAL, "错误")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        userModel = UserModel()
        // A parcelled "user" takes precedence, and "user_id" is used only when it is absent. The
        // built brief has just a uid and relationship 1.
        brief = intent.getParcelableExtra("user")
        val userId = intent.getStringExtra("user_id")
        if (brief == null && userId != null) {
            brief = UserShipBrief()
            brief?.uid = userId
            brief?.relationship = 1
        }
        // brief is already set when the base onCreate runs.
        super.onCreate(savedInstanceState)

        // With neither extra present, the activity finishes before the status bar or receiver is
        // set up.
        if (brief == null) {
            finish()
            return
        }
        StatusBarUtils.setStatusBar(this)

        val filter = IntentFilter(ChatBroadcastReceiver.ACTION_IGNORE)
        filter.addAction(ChatBroadcastReceiver.ACTION_REFRESH)
        receiver = ChatBroadcastReceiver(object : ReceiverCallback {
            override fun onReceive(intent: Intent) {
                // Both actions are in the filter, but only ACTION_REFRESH triggers a refetch;
                // ACTION_IGNORE is dropped.
                if (ChatBroadcastReceiver.ACTION_IGNORE != intent.action) {
                    if (ChatBroadcastReceiver.ACTION_REFRESH == intent.action) {
                        fetchUserBrief()
                    }
                }
            }
        }
        )
        registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
    }

    inner class UserProfileLoadObserver(view: IPresenterDelegate<*>) : CommonRequestCallBack<User>(view) {

        override fun onRequestStart(d: Disposable?) {

        }

        override fun onResponse(user: User?) {
            if (user != null) {
                // The cast requires fetchBrief to deliver a UserShipBrief.
                val userBrief = user as UserShipBrief
                // Replacing brief means later openChat and changeAttention calls use the fresh
                // data.
                brief = userBrief
                (this@UserProfileFeedsActivity.viewDelegate as UserProfileContract.UserProfileView).showUserBrief(userBrief)
            }
        }
    }
}
