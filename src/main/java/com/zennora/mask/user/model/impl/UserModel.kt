/*
 * Implements IUserModel over a UserApi built once in the companion and shared by every instance.
 * Each raw response is mapped through HttpResultFunc into its typed payload. Login state and the
 * own ID come from NetworkParams. logout, requestSelfProfile and updateSelfProfile write back to
 * NetworkParams or WemeetSetting inside doOnNext, so that only happens when the returned
 * Observable is subscribed and emits. Follow changes go through the CommRepo API instead, and are
 * the one path that subscribes itself: on the io scheduler, with results delivered to a callback
 * on the main thread.
 */
package com.zennora.mask.user.model.impl

import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.repository.CommRepo
import com.zennora.mask.comm.rx.ExceptionConsumer
import com.zennora.mask.user.model.callback.UserModelCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.zennora.mask.comm.network.HttpResultFunc
import com.zennora.mask.comm.network.NetworkParams
import com.zennora.mask.comm.network.RetrofitManager
import com.zennora.mask.comm.util.WemeetSetting
import com.zennora.mask.user.entity.LogoutResult
import com.zennora.mask.user.entity.WiFiLoginResultJ
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.repository.UserApi

import io.reactivex.Observable

/**
 * 用户操作Modle
 */
class UserModel : IUserModel {

    /**
     * A null or zero-length token counts as logged out.
     */
    override fun isLogin(): Boolean {
        val token = NetworkParams.getToken();
        return token != null && token.length > 0
    }

    override fun getSelfID(): String? {
        return NetworkParams.getUserId()
    }

    /**
     * With no stored own ID, getSelfID is null and the non-null uid never matches.
     */
    override fun isSelf(uid: String): Boolean {
        val selfId = getSelfID()
        return uid == selfId
    }

    override fun loginWiFi(token: String, time: String, type: String): Observable<WiFiLoginResultJ> {
        return userApi.WiFiLogin(token, time, type).map(HttpResultFunc<WiFiLoginResultJ>())
    }

    /**
     * The saved user, token and NetworkParams session are cleared in doOnNext, so only after a
     * result arrives; if the request errors, local login state stays as it was.
     */
    override fun logout(): Observable<LogoutResult> {
        return userApi.logout().map(HttpResultFunc<LogoutResult>()).doOnNext({
            WemeetSetting.saveUser(null)
            WemeetSetting.saveToken(null);
            NetworkParams.updateSession(null, null)
        })
    }

    fun fetchBrief(uid: String): Observable<User> = requestUserProfile(uid)

    /**
     * Follows (attend true) or unfollows uid; the callback gets a brief holding the new relationship.
     */
    fun changeAttention(uid: String?, attend: Boolean, cb: UserModelCallback): Disposable {
        // The follow API is looked up through ARouter on every call rather than held like userApi.
        val api = ARouter.getInstance().navigation(CommRepo::class.java).commApi
        return (if (attend) api.userFollow(uid) else api.userUnFollow(uid))
                .map(HttpResultFunc<com.zennora.mask.comm.bean.Relationship>())
                .map { UserShipBrief().apply { this.uid = uid; relationship = it.relationship } }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cb.onSuccess(it) }, object : ExceptionConsumer() {
                    // Errors reach the callback as the nullable message given to accept, on the
                    // main thread because of observeOn.
                    override fun accept(message: String?) {
                        cb.onError(message)
                    }
                })
    }

    /**
     * Disposing the returned Disposable drops the pending callback.
     */
    override fun followUser(uid: String, follow: Boolean, cb: UserModelCallback): Disposable = changeAttention(uid, follow, cb)

    override fun requestUserProfile(uid: String): Observable<User> {
        return userApi.getUserProfile(uid).map(HttpResultFunc<User>())
    }

    override fun requestUserTopics(uid: String): Observable<BasePageBean<TopicBrief>> {
        return userApi.getUserTopicList(uid).map(HttpResultFunc<BasePageBean<TopicBrief>>())
    }

    /**
     * Example: with the defaults from IUserModel, a null tId calls getUserFeedsListMix(uid, 0,
     * 20), while tId "5" calls getUserFeedsList(uid, "5", 0, 20).
     */
    override fun requestTopicFeeds(uid: String?, tId: String?, page: Int, size: Int): Observable<BasePageBean<FeedShipBrief>> {
        return if (tId == null) {
            userApi.getUserFeedsListMix(uid, page, size).map(HttpResultFunc<BasePageBean<FeedShipBrief>>())
        } else {
            userApi.getUserFeedsList(uid, tId, page, size).map(HttpResultFunc<BasePageBean<FeedShipBrief>>())
        }
    }

    /**
     * Each emitted User refreshes both the NetworkParams copy and the locally saved user before
     * downstream subscribers receive it.
     */
    override fun requestSelfProfile(): Observable<User> {
        return userApi.getSelfProfile().map(HttpResultFunc<User>())
                .doOnNext {
                    //更新链接层缓存的用户信息
                    NetworkParams.userUpdate(it)
                    //更新本地用户信息
                    WemeetSetting.saveUser(it)
                }
    }

    /**
     * Unlike requestSelfProfile, the result only refreshes NetworkParams; the user saved through
     * WemeetSetting is not touched here.
     */
    override fun updateSelfProfile(nickname: String?, gender: Int?, avatar: String?): Observable<User> {
        return userApi.updateSelfProfile(nickname, gender, avatar).map(HttpResultFunc<User>())
                .doOnNext {
                    //更新链接层的用户信息
                    NetworkParams.userUpdate(it)
                }
    }


    companion object {
        /** The users the caller follows. */
        @JvmStatic
        fun getContacts(): Observable<BasePageBean<UserShipBrief>> =
                ARouter.getInstance().navigation(CommRepo::class.java).commApi
                        .getUserFollowings("self", 0, 1000).map(HttpResultFunc<BasePageBean<UserShipBrief>>())

        private val retrofitManager: RetrofitManager
        private var userApi: UserApi

        /**
         * Runs once, when UserModel's companion is first initialized. If ARouter cannot supply
         * RetrofitManager at that point, initialization fails and no UserModel can be used.
         */
        init {
            retrofitManager = ARouter.getInstance().navigation(RetrofitManager::class.java);
            userApi = retrofitManager.getBaseRetrofit().create(UserApi::class.java)
        }
    }
}
