/*
 * Shows the list of follower messages, which loads in two steps: follower threads are fetched
 * first unless a thread list came with the launching intent, then the messages of those threads
 * are paged by time. Loaded messages are kept in messages, which refresh replaces and loadMore
 * extends, and RxBus events put new follower messages in front and copy changed relationships into
 * them. Following a user back updates that user's relationship, marks the follow message read and
 * redraws the user. Each time the page starts, and whenever a new follower message arrives, the
 * recent follower threads are marked read, and a ThreadUpdateEvent is posted for each one marked
 * successfully.
 */
package com.zennora.mask.message.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.rxbus.RxBus
import com.zennora.mask.comm.mvp.EmptyRequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.bean.ThreadBean
import com.zennora.mask.message.event.MessageEvent
import com.zennora.mask.message.event.ThreadUpdateEvent
import com.zennora.mask.message.model.MessageModel
import com.zennora.mask.message.model.MessageModelImpl
import com.zennora.mask.message.page.contract.MessageListContract
import com.zennora.mask.message.page.view.MessageListViewDelegate
import com.zennora.mask.comm.busbean.UserBriefEvent
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.model.callback.UserModelCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

@Route(path = "/message/page/followers")
class FollowerListActivity : BaseActivity<MessageListContract.View>(), MessageListContract.Actions {
    companion object {

    }

    /**
     * ARouter inject fills this from the intent's threadList extra; while it is null, loadMessages
     * fetches the follower threads before any messages.
     */
    @JvmField
    @Autowired(name = "threadList")
    var threadList: Collection<ThreadBean>? = null

    private val messageModel: MessageModel by lazy {
        MessageModelImpl()
    }

    private val userModel by lazy {
        UserModel()
    }


    private val threadTypes = listOf(ThreadBean.ThreadType.FOLLOWER)

    /**
     * Messages currently shown; the last entry sets the starting time for loadMore, and new
     * follower messages are inserted at the front.
     */
    private val messages = mutableListOf<MessageBean>()

    override fun createView(): MessageListContract.View = MessageListViewDelegate()

    // Without known threads the follower threads are queried first; otherwise messages
    // are paged from now (refresh) or from the date of the last loaded message.
    private fun loadMessages(refresh: Boolean) {
        val threads = threadList
        if (threads == null) {
            loadFirstPage()
            return
        }

        // Refresh starts from now and loadMore starts from the last loaded message's time, so a
        // last message at time 5000 makes the next query start at 5000; with no messages loaded it
        // falls back to now.
        val lastUpdate = if (refresh) System.currentTimeMillis() else messages.lastOrNull()?.messageTime ?: System.currentTimeMillis()

        register(RxUtils.defaultCallback(messageModel.queryMessages(threads.map { it.id.toString() },
                lastUpdate), object : EmptyRequestCallBack<List<MessageBean>>() {
            override fun onResponse(data: List<MessageBean>?) {
                val list = data as List<MessageBean>?
                if (refresh) {
                    messages.clear()
                }
                messages.addAll(list!!)
                viewDelegate.showMessages(list, refresh, list.isNotEmpty())
            }

            override fun onRequestError(reason: String?) {
                onRequestError("", reason)
            }

            // Only a refresh ends the loading indicator here; loadMore doesn't call finishLoading.
            override fun onFinish() {
                if (refresh) {
                    viewDelegate.finishLoading()
                }
            }
        }))
    }

    private fun markThreadRead(bean: ThreadBean) {
        // The count is cleared locally before the request, so it stays zero even if marking fails;
        // the update event is posted only after success.
        bean.unreadCount = 0
        register(RxUtils.defaultCallback(messageModel.markThreadRead(bean),
                object : EmptyRequestCallBack<Any>() {
                    override fun onResponse(data: Any?) {
                        RxBus.getDefault().post(ThreadUpdateEvent(bean))
                    }
                }))
    }

    private fun loadFirstPage() {
        register(RxUtils.defaultCallback(messageModel.queryThreads(threadTypes, 10, System.currentTimeMillis()),
                object : EmptyRequestCallBack<List<ThreadBean>>() {
                    override fun onResponse(data: List<ThreadBean>?) {
                        val list = data as List<ThreadBean>?
                        if (list == null || list.isEmpty()) {
                            // With no follower threads there is nothing to page, so an empty list
                            // is shown and loading ends.
                            viewDelegate.showMessages(emptyList(), true, false)
                            viewDelegate.finishLoading()
                        } else {
                            // Storing the threads makes the next loadMessages call take the paging
                            // branch instead of returning here.
                            threadList = list
                            loadMessages(true)
                        }
                    }

                    override fun onRequestError(reason: String?) {
                        onRequestError("", reason)
                        viewDelegate.finishLoading()
                    }
                }))
    }

    override fun openUserProfile(user: UserShipBrief) {
        ARouter.getInstance().build("/feed/page/user_profile_feeds_activity")
                .withString("user_id", user.uid)
                .navigation(this@FollowerListActivity)
    }

    override fun followBack(messageBean: MessageBean) {
        val content = messageBean.content as MessageBean.CustomFriendFollow
        // A user who is already followed is skipped, so no second follow request is sent.
        if (content.user.isAttention) {
            return
        }

        register(userModel.followUser(content.user.uid, true, object : UserModelCallback(this@FollowerListActivity) {
            override fun onSuccess(data: UserShipBrief?) {
                super.onSuccess(data)
                if (data != null) {
                    // Only the relationship is copied into the message's user, which showUser then
                    // redraws; the follow message is also marked read.
                    content.user.relationship = data.relationship
                    register(RxUtils.defaultCallback(messageModel.markFollowRead(messageBean),
                            object : EmptyRequestCallBack<Any>() {
                                override fun onResponse(data: Any?) {
                                }
                            }))
                }

                viewDelegate.showUser(content.user)
            }

            override fun onError(reason: String?) {
                super.onError(reason)
                // The user is redrawn on failure too, so the view shows the unchanged
                // relationship.
                viewDelegate.showUser(content.user)
            }
        }))
    }

    override fun refresh() {
        loadMessages(true)
    }

    override fun loadMore() {
        loadMessages(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the loadMessages call below, since that call reads threadList.
        ARouter.getInstance().inject(this)
        register(RxBus.getDefault().register(MessageEvent::class.java, Consumer { event: MessageEvent? ->
            val threadType = event?.thread?.threadType
            if (threadType == ThreadBean.ThreadType.FOLLOWER) {
                // New follower messages go to index 0 of the kept list, and the threads are marked
                // read again while the page shows them.
                messages.add(0, event!!.message)
                viewDelegate.addMessage(event.message)
                markRecentThreadsRead()
            }

        }, AndroidSchedulers.mainThread()))

        register(RxBus.getDefault().register(UserBriefEvent::class.java, Consumer { event: UserBriefEvent? ->
            if (event != null) {
                val user = event.user
                if (user != null) {
                    messages.forEach {
                        // This page holds only follower messages, and each one's content is cast
                        // to MessageBean.CustomFriendFollow.
                        val content = it.content as MessageBean.CustomFriendFollow
                        // Each message about the changed user takes the new relationship, is
                        // marked read and has its user redrawn.
                        if (content.user == user) {
                            content.user.relationship = user.relationship
                            register(RxUtils.defaultCallback(messageModel.markFollowRead(it),
                                    object : EmptyRequestCallBack<Any>() {
                                        override fun onResponse(data: Any?) {
                                        }
                                    }))
                            viewDelegate.showUser(content.user)
                        }
                    }

                }

            }

        }, AndroidSchedulers.mainThread()))

        loadMessages(true)
    }

    override fun onStart() {
        super.onStart()
        // Marks the follower threads read each time the page becomes visible, not only when it is
        // created.
        markRecentThreadsRead()
    }

    private fun markRecentThreadsRead() {
        register(RxUtils.defaultCallback(messageModel.queryThreads(threadTypes, 10, System.currentTimeMillis()),
                object : EmptyRequestCallBack<List<ThreadBean>>() {
                    override fun onResponse(data: List<ThreadBean>?) {
                        val list = data as List<ThreadBean>
                        list.forEach {
                            markThreadRead(it)
                        }
                    }
                }))
    }
}
