/*
 * Shows the message inbox and acts as its own presenter. It owns messageList, which the view
 * delegate also displays, so each change to the list is followed by notifyDataSetChanged and a
 * check of the empty state. Pages come from MessageModel, using the time of the last listed
 * message as the cursor. Messages pushed over RxBus are put at the front of the list. Login and
 * logout broadcasts reload the whole list from the current time; their receiver is registered on
 * the host activity in onCreate and removed in onDestroy.
 */
package com.zennora.mask.message.page

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import com.zennora.mask.comm.BaseApplication
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.mvp.presenter.BaseLazyLoadFragment
import com.zennora.mask.comm.network.NetworkParams
import com.zennora.mask.comm.receiver.LoginReceiver
import com.zennora.mask.comm.receiver.ReceiverCallback
import com.zennora.mask.comm.rxbus.RxBus
import com.zennora.mask.comm.util.DivenUtil
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.model.MessageModel
import com.zennora.mask.message.model.MessageModelImpl
import com.zennora.mask.message.page.contract.MessageHomeContract
import com.zennora.mask.message.page.view.MessageHomeViewDelegate
import com.zennora.mask.message.rxbus.NewMessages
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class MessageHomeFragment : BaseLazyLoadFragment<MessageHomeContract.View>(), MessageHomeContract.Presenter {

    private val messageModel: MessageModel by lazy { MessageModelImpl() }

    /**
     * This same list is handed to the view delegate in createView, so the delegate shows changes
     * made here only after notifyDataSetChanged.
     */
    private val messageList: ArrayList<MessageBean> = ArrayList()

    /**
     * Any broadcast matched by the filter built in onCreate, whether login or logout, clears and
     * reloads the list.
     */
    private val loginReceiver = LoginReceiver(object : ReceiverCallback {
        override fun onReceive(intent: Intent) {
            resetMessages()
        }
    })

    companion object {
        private const val PAGE_SIZE_LIMIT = 10
        private const val TASK_MESSAGES = "messages"
    }

    /**
     * An empty list shows the placeholder views, passing true when NetworkParams holds no token; a
     * non-empty list removes them.
     */
    private fun checkNoData() {
        if (messageList.isEmpty()) {
            viewDelegate.showBlackViews(NetworkParams.getToken() == null)
        } else {
            viewDelegate.removeBlackViews()
        }
    }

    private fun getLastMessage(): MessageBean? = if (messageList.isEmpty()) {
        null
    } else {
        messageList.last()
    }

    /**
     * Fetches one page starting at fromTime and hands it to doResult. With reset, the old list is
     * cleared only when the answer arrives, so it stays on screen while loading. The request is
     * tagged TASK_MESSAGES, which onRequestStart and onRequestError check.
     */
    private fun loadMessage(fromTime: Long, reset: Boolean) {
        RxUtils.defaultCallback(taskId = TASK_MESSAGES, schedule = Observable
                .just(fromTime)
                .map {
                    // Asks for messages sent to the user id, when one exists, and always to this
                    // device's id from DivenUtil.getDeviceId22.
                    val receivers = ArrayList<String>()
                    NetworkParams.getUserId()?.let {
                        receivers.add(it)
                    }

                    receivers.add(DivenUtil.getDeviceId22(context))

                    // At most PAGE_SIZE_LIMIT (10) messages per request; RxJava's map takes no null.
                    messageModel.getMessages(receivers, PAGE_SIZE_LIMIT, it).orEmpty()
                },
                rxProxy = this,
                rxResult = object : RxUtils.RxResult<List<MessageBean>> {

                    override fun doResult(result: List<MessageBean>) {
                        if (reset) {
                            messageList.clear()
                        }

                        // An empty page adds nothing, leaving the list empty after a reset, and
                        // calls setLoadMore(true) on the view.
                        if (result.isEmpty()) {
                            viewDelegate.notifyDataSetChanged()
                            viewDelegate.setLoadMore(true)
                        } else {
                            messageList.addAll(result)
                            viewDelegate.notifyDataSetChanged()
                        }

                        // 校验数据缺省展示
                        checkNoData()
                    }

                    override fun doCompleted() {
                    }
                })
    }

    override fun createView(): MessageHomeContract.View = MessageHomeViewDelegate(messageList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * 实时更新消息
         * */
        register(RxBus
                .getDefault()
                .register(NewMessages::class.java, Consumer<NewMessages> {
                    // A push with null messages is ignored; others go to the front so the list
                    // stays newest first by message time (a sync's batch comes in storing order).
                    if (it?.messages == null) {
                        return@Consumer
                    }
                    messageList.addAll(0, it.messages!!.sortedByDescending { m -> m.messageTime })
                    viewDelegate.notifyDataSetChanged()
                    // A push into an empty list may remove the placeholder, so the empty state is
                    // checked again.
                    checkNoData()
                }, AndroidSchedulers.mainThread())
        )

        /**
         * 登录、注销通知监听
         */
        val filter = IntentFilter().apply {
            addAction(LoginReceiver.ACTION_LOGOUT_SUCCESS)
            addAction(LoginReceiver.ACTION_LOGIN_SUCCESS)
        }
        // The receiver is registered on the host activity, so onDestroy has to unregister it from
        // that same activity.
        activity?.registerReceiver(loginReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(loginReceiver)
    }

    override fun onRequestError(taskId: String?, message: String?) {
        if (TASK_MESSAGES == taskId) {
            viewDelegate.notifyDataSetChanged()
        }
        super.onRequestError(taskId, message)
    }

    override fun onRequestStart(taskId: String, disposable: Disposable) {
        // Message loads return early and skip the base class's start handling; only other tasks
        // reach super.
        if (TASK_MESSAGES == taskId) {
            return
        }
        super.onRequestStart(taskId, disposable)
    }

    override fun load() {
        // 消息页签加载
        loadMessages()
    }

    override fun loadMessages() {
        // The last item is the paging cursor. If its messageTime is 1000, this calls
        // loadMessage(1000, false). With an empty list, the current time is used instead.
        val lastMessage = getLastMessage()
        loadMessage(lastMessage?.messageTime ?: System.currentTimeMillis(), false)
    }

    override fun openTopicPage(topic: TopicBrief?) {
        // A null topic does nothing; otherwise the topic is passed as the Parcelable extra "cave"
        // to the /cave/detail route.
        if (topic != null) {
            ARouter.getInstance()
                    .build("/cave/detail")
                    .withParcelable("cave", topic)
                    .navigation(activity)
        }
    }

    override fun openUrlScheme(url: String?) {
        if (url != null) {
            val data = Uri.parse(url)
            // Links that innerOpenScheme handles stay inside the app. Any other link goes to an
            // ACTION_VIEW intent, and a failure there, such as ActivityNotFoundException when no
            // app accepts it, is only printed.
            val isInner = BaseApplication.getInstance().innerOpenScheme(activity, data)
            if (!isInner) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, data)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    override fun requestLogin() {
        toLogin(null)
    }

    override fun resetMessages() {
        // Reloads from the current time and replaces the list; the login receiver calls this.
        loadMessage(System.currentTimeMillis(), true)
    }
}
