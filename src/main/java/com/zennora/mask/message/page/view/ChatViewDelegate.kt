/*
 * Keeps the chat's messages in its own list and rebuilds every adapter row from it in render after
 * each change: a full replace, older pages put in front, a sent message added or replaced, a
 * failed send, a clear. Row clicks on avatar, nick, audio or status and the input's text and voice
 * go to the presenter. Pull-to-refresh asks for older messages, and player state changes redraw
 * only the rows whose media id matches.
 */
package com.zennora.mask.message.page.view

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zennora.mask.comm.bean.PlayerState
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.comm.widget.MediaInputLayout
import com.zennora.mask.comm.util.ToastUtil
import com.zennora.mask.comm.widget.msg.MsgType
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.page.adapter.ChatAdapter
import com.zennora.mask.message.page.contract.chat.ChatMediaListener
import com.zennora.mask.message.page.contract.chat.ChatView
import com.zennora.mask.message.task.bean.LocalMessage
import com.zennora.mask.message.util.MessageUtil

/**
 * The chat screen's views: title, messages oldest first (a time row before each message that comes
 * more than five minutes after the one before), pull down for older ones, and the text / voice input.
 */
class ChatViewDelegate : BaseView<ChatMediaListener>(), ChatView, MediaInputLayout.InputListener {

    private var input: MediaInputLayout? = null

    private val adapter = ChatAdapter()

    /**
     * The source of the rows; render derives the adapter data from it, time rows included.
     */
    private val messages = mutableListOf<MessageBean>()

    private var refresh: SwipeRefreshLayout? = null

    private var recycler: RecyclerView? = null

    override fun getLayoutId() = R.layout.message_activity_chat

    override fun initViews(root: View) {
        super.initViews(root)
        findViewById<View>(R.id.chat_back).setOnClickListener { activity.finish() }
        findViewById<View>(R.id.chat_title).setOnClickListener { presenter.openUserProfile() }
        recycler = findViewById(R.id.chat_recycler)
        recycler?.layoutManager = LinearLayoutManager(activity)
        adapter.bindToRecyclerView(recycler)
        // Time rows also carry their message, so the cast holds for any row.
        adapter.setOnItemChildClickListener { _, view, position ->
            val message = (adapter.getItem(position) as ChatAdapter.ChatItem).message
            when (view.id) {
                R.id.chat_avatar, R.id.chat_nick -> presenter.openSenderProfile(message)
                R.id.chat_audio -> presenter.playFromMessage(message)
                R.id.chat_status -> presenter.resendMessage(message)
            }
        }
        refresh = findViewById(R.id.chat_refresh)
        refresh?.setOnRefreshListener { presenter.loadMoreMessages() }
        input = findViewById(R.id.chat_input)
        // Voice recordings are capped at MAX_VOICE, sixty seconds.
        input?.setMaxDuration(MAX_VOICE)
        input?.setListener(this)
    }

    override fun onSendText(text: String): Boolean {
        val sent = presenter.sendText(text)
        // On a refused send the input keeps its focus.
        if (sent) input?.clearTextFocus()
        return sent
    }

    override fun onSendAudio(path: String, duration: Long) = presenter.sendVoice(path, duration)

    /** A chat has no flower to give. */
    override fun onVoteClick(vote: Boolean) = false

    override fun onRecordStart() {
        // Any playing media is paused before recording starts.
        presenter.pauseMedia()
    }

    override fun onRecordFinish() {
    }

    override fun showThreadInfo(name: String?, gender: Int) {
        findViewById<TextView>(R.id.chat_title).text = name
        // 1 shows avatar_male, 2 avatar_female; any other gender value hides the icon.
        findViewById<View>(R.id.chat_gender).visibility = if (gender == 1 || gender == 2) View.VISIBLE else View.GONE
        if (gender == 1 || gender == 2) {
            findViewById<android.widget.ImageView>(R.id.chat_gender)
                    .setImageResource(if (gender == 1) R.drawable.avatar_male else R.drawable.avatar_female)
        }
    }

    override fun showMessages(messages: List<MessageBean>) {
        this.messages.clear()
        this.messages.addAll(messages)
        render(true)
    }

    override fun showHistoryMessages(messages: List<MessageBean>, hasMore: Boolean) {
        refresh?.isRefreshing = false
        // Once hasMore is false, pulling is disabled and asks for nothing more.
        refresh?.isEnabled = hasMore
        this.messages.addAll(0, messages)
        // Scrolls to the end only when the list was empty before: 0 shown plus 20 older gives 20
        // == 20 and scrolls; 30 shown plus 20 older gives 50 != 20 and does not.
        render(this.messages.size == messages.size)
    }

    override fun showLocalMessage(message: LocalMessage, isNew: Boolean) {
        // A message not found by equals is appended at the end, else replaced in place; isNew
        // decides whether to scroll.
        val index = messages.indexOf(message)
        if (index < 0) messages.add(message) else messages[index] = message
        render(isNew)
    }

    override fun onSendFailed(message: LocalMessage) {
        val index = messages.indexOf(message)
        // A failed message not in the list is not added, but the rows are still rebuilt.
        if (index >= 0) messages[index] = message
        render(false)
    }

    override fun showLoadError(error: String?) {
        refresh?.isRefreshing = false
        showMessage(MsgType.NORMAL, error)
    }

    override fun clearMessages() {
        messages.clear()
        render(false)
    }

    override fun updatePlayerState(mediaId: String, state: PlayerState) {
        // Scans the adapter rows, where playerState is held per row; time rows are skipped. The
        // next render takes states from the presenter again.
        adapter.data.forEachIndexed { i, item ->
            val chatItem = item as ChatAdapter.ChatItem
            if (!chatItem.timeItem && MessageUtil.getMediaId(chatItem.message) == mediaId) {
                chatItem.playerState = state
                adapter.notifyItemChanged(i)
            }
        }
    }

    override fun showMessage(type: MsgType?, message: String?) {
        // The type is ignored; a null or empty text shows nothing.
        if (!message.isNullOrEmpty()) ToastUtil.showToast(activity, message)
    }

    private fun render(scrollToEnd: Boolean) {
        val items = mutableListOf<MultiItemEntity>()
        // Starting at 0 gives the first message a time row whenever its time exceeds TIME_GAP.
        // With messages at minutes 0, 3 and 10 the rows are time, msg, msg, time, msg: 3 - 0 is
        // within the gap, 10 - 3 is not, since each message is compared with the message before
        // it.
        var last = 0L
        messages.forEach {
            if (it.messageTime - last > TIME_GAP) items.add(ChatAdapter.ChatItem(it, PlayerState.NONE, true))
            last = it.messageTime
            items.add(ChatAdapter.ChatItem(it, presenter.getPlayerState(it), false))
        }
        adapter.setNewData(items)
        // An empty list has no last position to scroll to.
        if (scrollToEnd && items.isNotEmpty()) recycler?.scrollToPosition(items.size - 1)
    }

    companion object {
        /**
         * 300000 ms; a gap of exactly five minutes gets no time row, since the test is strictly
         * greater.
         */
        private const val TIME_GAP = 5 * 60 * 1000L
        private const val MAX_VOICE = 60000L
    }
}
