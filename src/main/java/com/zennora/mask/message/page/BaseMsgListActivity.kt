/*
 * Shows a list of notices in two steps: onCreate sets up the router extras, title, back button and
 * recycler with its empty view, then runs load on an io thread and gives the rows to the adapter
 * on the main thread. load either queries the messages of the threads passed in, or reads up to
 * LIMIT recent messages for this device and the signed-in user and keeps those whose content kind
 * matches a type from getThreadTypes. The subscription is kept so onDestroy can dispose it.
 */
package com.zennora.mask.message.page

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.network.NetworkParams
import com.zennora.mask.comm.util.DivenUtil
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.bean.ThreadBean
import com.zennora.mask.message.model.MessageModel
import com.zennora.mask.message.model.MessageModelImpl
import com.zennora.mask.message.page.adapter.CustomMsgAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Lists the notices of the thread types a subclass names (newest first) in CustomMsgAdapter rows, with a blank text when
 * there are none. Notices are read from the message database for the signed-in user and this device, as the messages tab does.
 */
abstract class BaseMsgListActivity : AppCompatActivity() {

    abstract fun getThreadTypes(): List<ThreadBean.ThreadType>

    abstract fun getPageTitle(): String

    abstract fun getBlankTextId(): Int

    /** The threads to list, when the caller names them (extra "threadList"); else the notices of getThreadTypes(). */
    @JvmField
    var threadList: List<ThreadBean>? = null

    private val messageModel: MessageModel by lazy { MessageModelImpl() }

    val adapter = CustomMsgAdapter()

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before load, which reads threadList; the injection fills it from the
        // "threadList" extra.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.message_activity_msg_list)
        findViewById<TextView>(R.id.msg_list_title).text = getPageTitle()
        findViewById<TextView>(R.id.msg_list_back).setOnClickListener { finish() }
        val recycler = findViewById<RecyclerView>(R.id.msg_list_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        adapter.setEmptyView(R.layout.comm_blank_no_content)
        // The safe call leaves the blank text unset when the empty layout has no such text view.
        adapter.emptyView.findViewById<TextView>(R.id.messages_black_hit)?.setText(getBlankTextId())
        // Any error in load, including a failed blockingFirst, shows no rows and so the empty
        // view, rather than crashing.
        disposable = Observable.fromCallable { load() }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ adapter.replaceData(it) }, { adapter.replaceData(emptyList()) })
    }

    private fun load(): List<MessageBean> {
        // With threads passed in, the type filter below is skipped; blockingFirst waits for the
        // first emission on this io thread.
        threadList?.let { threads -> return messageModel.queryMessages(threads.map { it.id.toString() }, System.currentTimeMillis()).blockingFirst() }
        // The device id is always a receiver; the user id is added only when one is signed in.
        val receivers = mutableListOf(DivenUtil.getDeviceId22(this))
        NetworkParams.getUserId()?.let { receivers.add(it) }
        val types = getThreadTypes()
        // orEmpty turns a null result into no rows. LIMIT is applied before filtering: if 150 of
        // the 200 newest messages have other content kinds, only 50 rows show.
        return messageModel.getMessages(receivers, LIMIT, System.currentTimeMillis()).orEmpty().filter {
            val content = it.content
            // Each custom content class maps to one thread type; any other content, null included,
            // is dropped.
            when (content) {
                is MessageBean.CustomComment -> ThreadBean.ThreadType.COMMENT in types
                is MessageBean.CustomLikeFeed -> ThreadBean.ThreadType.FLOWER in types
                is MessageBean.CustomLikeComment -> ThreadBean.ThreadType.COMMENT_FLOWER in types
                else -> false
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops a load still running from reaching the adapter after the activity is
        // gone.
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * The most messages read per load, counted before the type filter.
         */
        private const val LIMIT = 200
    }
}
