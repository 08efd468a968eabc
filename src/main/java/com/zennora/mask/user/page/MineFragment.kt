/*
 * Presents the user's "mine" page: the fragment acts as presenter and leaves drawing to
 * MineViewDelegate. It reacts to login, logout and update broadcasts, which are registered in
 * onCreate and unregistered in onDestroy. Two background jobs, cache size and self profile, are
 * each guarded by a nullable Disposable field so only one of each runs at a time. Showing the page
 * starts them and hiding it disposes them. Navigation methods send logged-out users to login
 * before opening user-specific pages.
 */
package com.zennora.mask.user.page

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.model.impl.UpdateModel
import com.zennora.mask.comm.mvp.RequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseLazyLoadFragment
import com.zennora.mask.comm.network.NetworkParams
import com.zennora.mask.comm.receiver.LoginReceiver
import com.zennora.mask.comm.receiver.ReceiverCallback
import com.zennora.mask.comm.receiver.UpdateReceiver
import com.zennora.mask.comm.util.MediaUtil
import com.zennora.mask.comm.util.RouterUtil
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.comm.widget.ConfirmDialogFragment
import com.zennora.mask.user.R
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contracts.MineContract
import com.zennora.mask.user.page.views.MineViewDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class MineFragment :
    BaseLazyLoadFragment<MineContract.View>(),
    MineContract.Presenter {

    private val userModel: IUserModel = UserModel()
    private val updateModel = UpdateModel()
    /**
     * Non-null only while a profile request is in flight; it is cleared in onFinish, when the page
     * is hidden and in onDestroy.
     */
    private var profileDisposable: Disposable? = null
    /**
     * Non-null from scheduling until the result or error arrives, or until it is disposed by
     * hiding or onDestroy.
     */
    private var cacheDisposable: Disposable? = null

    // 登录或退出登录后刷新页面
    private val loginReceiver = LoginReceiver(object : ReceiverCallback {
        override fun onReceive(intent: Intent) {
        // Logout resets the view; login first shows the locally held user at once, then refreshes
        // it from the network.
        if (intent.action == LoginReceiver.ACTION_LOGOUT_SUCCESS) {
            viewDelegate.onLogout()
        }else if (LoginReceiver.ACTION_LOGIN_SUCCESS == intent.action) {
            viewDelegate.onUserProfile(NetworkParams.getUser())
            getSelfProfileRx()
        }
        }
    })

    // 延迟3秒后在后台计算缓存大小
    internal fun calculateCacheSize(){
        // Calls made while a calculation is pending, including during its 3-second wait, are
        // dropped rather than queued.
        if (cacheDisposable != null) {
            return
        }
        // The timer emits once after 3 seconds, the size is formatted for display off the main
        // thread, and it is delivered on the main thread; errors are swallowed, so the view keeps
        // its old value.
        cacheDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .flatMap { Observable.fromCallable { MediaUtil.byteCountToDisplaySize(MediaUtil.getCacheSize()) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    // doOnTerminate does not run on dispose, which is why every place that
                    // disposes this job also nulls the field.
                    cacheDisposable = null
                }
                .subscribe({ s -> viewDelegate.onCacheSize(s) }, {})
    }

    /**
     * Both update failure and update success go to the same handler.
     */
    private val receiverUpdate = UpdateReceiver(object : ReceiverCallback {
        override fun onReceive(intent: Intent) {
            onCheckVersion(intent)
        }
    })


    override fun createView(): MineViewDelegate {
        return MineViewDelegate()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is the registration context, so the same activity must still be attached in
        // onDestroy for the unregister calls to match.
        val filter = IntentFilter(LoginReceiver.ACTION_LOGOUT_SUCCESS)
        filter.addAction(LoginReceiver.ACTION_LOGIN_SUCCESS)
        activity?.registerReceiver(loginReceiver, filter)
        val filter1 = IntentFilter()
        filter1.addAction(UpdateReceiver.ACTION_UPDATE_FAIL)
        filter1.addAction(UpdateReceiver.ACTION_UPDATE_SUCCESS)
        activity?.registerReceiver(receiverUpdate, filter1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Puts the view into its logged-out state on creation; the logged-in state is filled in
        // later when the page becomes visible.
        if (!userModel.isLogin()) {
            viewDelegate.onLogout()
        }
        return view
    }

    /**
     * 获取个人信息
     */
    private fun getSelfProfileRx() {
        // Prevents overlapping profile requests, for example when a login broadcast and becoming
        // visible happen close together.
        if (profileDisposable != null) {
            return
        }

        profileDisposable = RxUtils.defaultCallback(userModel.requestSelfProfile(),
                object : RequestCallBack<User> {
                    override fun onResponse(data: User?) {
                        // A null profile is ignored and errors are silent, so the view keeps the
                        // user it already shows.
                        if (data != null) {
                            viewDelegate.onUserProfile(data)}
                    }

                    override fun onRequestError(error: String?) {
                    }

                    override fun onRequestStart(disposable: Disposable?) {

                    }

                    override fun onFinish() {
                        profileDisposable = null
                    }
                })


    }

    /**
     * Intentionally empty: loading is driven by setUserVisibleHint instead.
     */
    override fun load() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both fields are nulled after disposal so their guards stay consistent.
        cacheDisposable?.dispose()
        cacheDisposable = null
        profileDisposable?.dispose()
        profileDisposable = null
        activity?.unregisterReceiver(loginReceiver)
        activity?.unregisterReceiver(receiverUpdate)
    }


    override fun getSelfProfile() {
        getSelfProfileRx()
    }



    /**
     * The intent's contents are not read; the view always receives an empty string.
     */
    private fun onCheckVersion(intent: Intent) {
        viewDelegate.onCheckVersion("")
    }


    private fun openLoginActivity() {
        RouterUtil.gotoLoginActivity(activity)

    }

    override fun openSelfCavesActivity() {
        // Same pattern in each protected navigation method: a logged-out user is sent to login and
        // the target page is not opened.
        if (!userModel.isLogin()) {
            openLoginActivity()
            return
        }
        ARouter.getInstance().build("/feed/page/caves_activity").navigation(activity)
    }

    override fun openSelfProfileActivty() {
        if (!userModel.isLogin()) {
            openLoginActivity()
            return
        }
        val bundle = Bundle()
        // The profile page receives the locally held user under the key "user".
        bundle.putParcelable("user", NetworkParams.getUser())
        ARouter.getInstance().build("/user/page/profile_self_activity").with(bundle).navigation(activity)
    }

    override fun openAccountActivity() {
        if (!userModel.isLogin()) {
            openLoginActivity()
            return
        }
        ARouter.getInstance().build("/user/page/account_activity").navigation(activity)
    }

    override fun openAboutActivity() {
        ARouter.getInstance().build("/setting/page/about_activity").withTransition(R.anim.fade_in, R.anim.no_anim)
                .navigation(activity)
    }

    override fun openFeedbackActivity() {
        ARouter.getInstance().build("/setting/page/feedback_activity").withTransition(R.anim.fade_in, R.anim.no_anim)
                .navigation(activity)
    }

    override fun clearCache() {
        val activity = activity
        // With no attached activity, no dialog is shown and nothing is cleared.
        if (activity != null) {
            val dialog = ConfirmDialogFragment(activity, "确定清除缓存？", "取消", "确定")
            dialog.setConfirmClickListener(object : ConfirmDialogFragment.ConfirmClickListener {
                override fun confirmClick(left: Boolean, right: Boolean) {
                    // Only the right button ("确定") clears the cache; the left button just closes
                    // the dialog.
                    if (right) {
                        // Returns true so the callback receives a value to react to.
                        val observable = Observable.fromCallable {
                            MediaUtil.clearCache()
                            true
                        }
                        // The disposable is handed to register instead of a field, so this job is
                        // not covered by the hide or destroy cleanup below.
                        register(RxUtils.defaultCallback(observable, object : RequestCallBack<Boolean> {
                            override fun onResponse(aBoolean: Boolean?) {
                                viewDelegate.onClearCache()
                                // Recomputes the size shown; because of the guard, this does
                                // nothing if a calculation is already pending.
                                calculateCacheSize()
                            }

                            override fun onRequestError(s: String?) {

                            }

                            override fun onRequestStart(disposable: Disposable?) {
                                viewDelegate.showLoadingDialog()
                            }

                            override fun onFinish() {
                                viewDelegate.cancelLoadingDialog()
                            }

                        }))
                    }
                }
            })
            dialog.show()
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible starts the cache calculation and, for a logged-in user, shows the
        // stored user and then refreshes it.
        if (isVisibleToUser) {
            calculateCacheSize()
            if (userModel.isLogin()) {
                viewDelegate.onUserProfile(NetworkParams.getUser())
                getSelfProfileRx()
            }
        } else {
            // Hidden pages cancel both jobs and reset the fields so the next visible call can
            // start them again.
            val cacheDisposable = cacheDisposable
            cacheDisposable?.dispose()
            this.cacheDisposable = null

            val profileDisposable = profileDisposable
            profileDisposable?.dispose()
            this.profileDisposable = null
        }
    }

    override fun checkVersion() {
        // The update result is not returned here; the update broadcasts handled by receiverUpdate
        // report failure or success.
        updateModel.checkVersion(true, true)
    }




}
