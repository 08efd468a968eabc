/*
 * Shows a paged, pull-to-refresh list of messages, drawn by an adapter that reads the same list
 * passed into the constructor. Pulling to refresh calls resetMessages, and nearing the end calls
 * loadMessages. The presenter then answers with notifyDataSetChanged, which ends both spinners, or
 * with setLoadMore to mark the last page. Taps on an item's quote or topic area pass that item's
 * URL scheme or topic to the presenter. A blank or logged-out placeholder is inflated once into
 * the content layout and switched between its two states.
 */
package com.zennora.mask.message.page.view

import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.comm.util.DebouncedClickUtil
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.page.adapter.MessagesAdapter
import com.zennora.mask.message.page.contract.MessageHomeContract

class MessageHomeViewDelegate(private val messageList: MutableList<MessageBean>) :
        BaseView<MessageHomeContract.Presenter>(),
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        MessageHomeContract.View {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * Set by showBlackViews and cleared by removeBlackViews; it is non-null only while attached to
     * the content layout.
     */
    private var blackViews: View? = null

    /**
     * The adapter is built on the same messageList, so click positions index messageList directly.
     */
    private val messagesAdapter: MessagesAdapter = MessagesAdapter(this.messageList)

    /**
     * Binds both lateinit fields; initViews(rootView) calls this first, before anything reads
     * them.
     */
    private fun initViews() {
        swipeRefreshLayout = findViewById(R.id.messages_swipe_refresh)
        recyclerView = findViewById(R.id.messages_recyclerview)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_messages
    }

    override fun initViews(rootView: View) {
        initViews()

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        // Every item gets a dp30 gap below it, including the last.
        recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.dp30)))

        // The next page is requested while two items still remain before the end.
        messagesAdapter.setPreLoadNumber(2)
        messagesAdapter.closeLoadAnimation()
        messagesAdapter.bindToRecyclerView(recyclerView)
        messagesAdapter.onItemClickListener = this
        messagesAdapter.onItemChildClickListener = this
        messagesAdapter.setOnLoadMoreListener(this, recyclerView)
        // If the first page does not fill the screen, load-more is turned off, so a short list
        // does not start paging by itself.
        messagesAdapter.disableLoadMoreIfNotFullPage()

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorRefresh))
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isRefreshing = false

    }

    override fun notifyDataSetChanged() {
        // Both refresh and load-more end here: the swipe spinner stops if it was running, the list
        // redraws, and the load-more footer is reset.
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        messagesAdapter.notifyDataSetChanged()
        messagesAdapter.loadMoreComplete()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.messages_logout_layout) {
            presenter.requestLogin()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A repeated tap that arrives too quickly on the same view is dropped.
        if (DebouncedClickUtil.isFastClick(view)) return

        when (view?.id) {
            R.id.message_item_quote_layout -> {
                // Each of these four content types opens its URL scheme; any other content type
                // matches no branch and the tap does nothing.
                when (val content = messageList[position].content) {
                    is MessageBean.FeedRecommend -> presenter.openUrlScheme(content.urlScheme)
                    is MessageBean.CustomComment -> presenter.openUrlScheme(content.urlScheme)
                    is MessageBean.CustomLikeFeed -> presenter.openUrlScheme(content.urlScheme)
                    is MessageBean.CustomLikeComment -> presenter.openUrlScheme(content.urlScheme)
                }
            }
            R.id.message_item_topic_layout -> {
                // FeedRecommend has no branch here, so tapping its topic area does nothing.
                when (val content = messageList[position].content) {
                    is MessageBean.CustomComment -> presenter.openTopicPage(content.topic)
                    is MessageBean.CustomLikeFeed -> presenter.openTopicPage(content.topic)
                    is MessageBean.CustomLikeComment -> presenter.openTopicPage(content.topic)
                }
            }
        }
    }


    override fun onLoadMoreRequested() {
        presenter.loadMessages()
    }

    override fun onRefresh() {
        presenter.resetMessages()
    }

    override fun removeBlackViews() {
        // The placeholder is detached and forgotten, so the next showBlackViews inflates a fresh
        // one.
        if (blackViews != null) {
            findViewById<ViewGroup>(R.id.messages_content_layout).removeView(blackViews)
            blackViews = null
        }
    }

    override fun setLoadMore(endGone: Boolean) {
        // Tells the adapter that no more pages will come; true hides the end footer.
        messagesAdapter.loadMoreEnd(endGone)
    }

    override fun showBlackViews(isLogout: Boolean) {
        // The placeholder is inflated only on the first call; later calls reuse it and just switch
        // its state.
        if (blackViews == null) {
            val viewGroup = findViewById<ViewGroup>(R.id.messages_content_layout)
            // It is inflated without a parent, so the root's XML layout params are not applied
            // when it is added.
            blackViews = LayoutInflater.from(activity).inflate(R.layout.comm_blank, null, false)
            viewGroup.addView(blackViews)
        }

        val blackLayout = blackViews?.findViewById<View>(R.id.messages_black_layout)
        val logoutLayout = blackViews?.findViewById<View>(R.id.messages_logout_layout)
        // The listener is set again on each call; a click on the logout layout reaches onClick,
        // which asks the presenter to log in.
        logoutLayout?.setOnClickListener(this)
        // Exactly one state is shown: true shows the logged-out prompt, and false shows the empty
        // view.
        if (isLogout) {
            blackLayout?.visibility = View.GONE
            logoutLayout?.visibility = View.VISIBLE
        } else {
            blackLayout?.visibility = View.VISIBLE
            logoutLayout?.visibility = View.GONE
        }

    }

    /**
     * Offsets each item only at the bottom, by spacing pixels.
     */
    inner class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = spacing
        }
    }
}
