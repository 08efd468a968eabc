/*
 * Declares the user operations the pages rely on: local login state and own ID, WiFi login,
 * logout, reading profiles, topics and feeds, editing the own profile, and following. Most calls
 * return Observables for the caller to subscribe to. followUser subscribes itself, reports through
 * a callback and hands back the Disposable.
 */
package com.zennora.mask.user.model

import com.zennora.mask.comm.bean.BasePageBean
import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.User
import com.zennora.mask.user.entity.LogoutResult
import com.zennora.mask.user.entity.WiFiLoginResultJ

import io.reactivex.Observable

/**
 * 用户操作Modle
 */
interface IUserModel {
    fun isLogin(): Boolean
    fun getSelfID(): String?
    fun isSelf(uid: String): Boolean
    fun loginWiFi(token: String, time: String, type: String): Observable<WiFiLoginResultJ>
    fun logout(): Observable<LogoutResult>
    fun requestUserProfile(uid: String): Observable<User>
    fun requestUserTopics(uid: String): Observable<BasePageBean<TopicBrief>>
    /**
     * page and size default to 0 and 20; in UserModel a null tId picks the mixed feed list instead
     * of one topic's list.
     */
    fun requestTopicFeeds(uid: String?, tId: String?, page: Int = 0, size: Int = 20): Observable<BasePageBean<FeedShipBrief>>
    fun requestSelfProfile(): Observable<User>
    fun updateSelfProfile(nickname: String? = null, gender: Int? = null, avatar: String? = null): Observable<User>

    fun followUser(uid: String, follow: Boolean, cb: com.zennora.mask.user.model.callback.UserModelCallback): io.reactivex.disposables.Disposable
}
