/*
 * Binds the follower list to the presenter: a row click opens the notice's user, a child click
 * follows back, scrolling to the end asks for more, and pull-to-refresh asks for a refresh. The
 * presenter answers through showMessages, which replaces or appends rows and decides whether
 * loading more goes on; finishLoading, which stops the refresh spinner; addMessage; and showUser.
 */
package com.zennora.mask.message.page.view

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.comm.util.ToastUtil
import com.zennora.mask.comm.widget.msg.MsgType
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.page.adapter.FollowerAdapter
import com.zennora.mask.message.page.contract.MessageListContract

/**
 * The followers page: follow notices newest first, pull to refresh, more on scrolling; a row opens
 * the user, its button follows back.
 */
class MessageListViewDelegate : BaseView<MessageListContract.Actions>(), MessageListContract.View {

    val adapter = FollowerAdapter()

    private var refresh: SwipeRefreshLayout? = null

    override fun getLayoutId() = R.layout.message_activity_followers

    override fun initViews(root: View) {
        super.initViews(root)
        findViewById<TextView>(R.id.follower_list_back).setOnClickListener { activity.finish() }
        val recycler = findViewById<RecyclerView>(R.id.follower_list_recycler)
        recycler.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(recycler)
        // The !! throws if the clicked position has no item.
        adapter.setOnItemChildClickListener { _, _, position -> presenter.followBack(adapter.getItem(position)!!) }
        adapter.setOnItemClickListener { _, _, position ->
            (adapter.getItem(position)?.content as? MessageBean.CustomFriendFollow)?.user?.let { presenter.openUserProfile(it) }
        }
        adapter.setOnLoadMoreListener({ presenter.loadMore() }, recycler)
        refresh = findViewById(R.id.follower_list_refresh)
        refresh?.setOnRefreshListener { presenter.refresh() }
    }

    override fun showMessages(messages: List<MessageBean>, refresh: Boolean, hasMore: Boolean) {
        if (refresh) adapter.replaceData(messages) else adapter.addData(messages)
        // loadMoreEnd closes the load-more footer so scrolling calls loadMore no more;
        // loadMoreComplete lets the next scroll to the end ask again.
        if (hasMore) adapter.loadMoreComplete() else adapter.loadMoreEnd()
    }

    override fun finishLoading() {
        refresh?.isRefreshing = false
    }

    override fun addMessage(message: MessageBean) {
        // Index 0 keeps the list newest first.
        adapter.addData(0, message)
    }

    override fun showUser(user: UserShipBrief) {
        adapter.data.forEachIndexed { i, message ->
            if ((message.content as? MessageBean.CustomFriendFollow)?.user == user) adapter.notifyItemChanged(i)
        }
    }

    override fun showMessage(type: MsgType?, message: String?) {
        if (!message.isNullOrEmpty()) ToastUtil.showToast(activity, message)
    }
}
