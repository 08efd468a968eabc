package com.zennora.mask.message.sync

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import com.zennora.mask.comm.busbean.TabNewMsg
import com.zennora.mask.comm.rxbus.RxBus
import com.zennora.mask.comm.util.AppLog
import com.zennora.mask.message.bean.MessageBean
import com.zennora.mask.message.db.MessageDbModelImpl
import com.zennora.mask.message.rxbus.NewMessages
import com.zennora.mask.message.util.MessageSetting

/**
 * @describe：同步消息进程通知的消息
 */
class MessageSyncHandler(context : Context){
    companion object {
        private val TAG = "ljj_${MessageSyncHandler::class.java.simpleName}"
        private const val MESSAGE_SYNC = 1
    }

    /**
     * 消息数据库操作
     */
    private val messageDbModel = MessageDbModelImpl()
    /**
     * 上次同步的时间
     */
    private var lastSyncTime = MessageSetting.getMessageSyncTime()
    /**
     * 同步消息处理
     */
    private val messageSync : MessageSync
    /**
     * 消息同步线程
     */
    private val handler : Handler
    /**
     * All syncs run on this one background thread, so they execute one at a time and lastSyncTime
     * is only changed here.
     */
    init {
        messageSync = MessageSyncImpl(context)
        val thread = HandlerThread("SyncMessage_Thread", Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        handler = object : Handler(thread.looper){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == MESSAGE_SYNC){
                    innnerSyncMessage();
                }
            }
        }
    }

    /**
     * 同步消息到数据库
     */
    internal fun innnerSyncMessage(){
        val syncStartTime = System.currentTimeMillis()
        val entitys = messageSync.sycnMessages(lastSyncTime);
        AppLog.e(TAG, "============ innnerSyncMessage ===============");
        // On an empty result nothing is saved, notified or deleted, and the sync time stays
        // unchanged.
        if (entitys.size == 0){
            return
        }
        // Messages are saved locally before the provider rows are deleted, so a failure in between
        // leaves them in the push provider instead of losing them.
        // The entities carry the push rows' ids; they are kept for the delete and cleared, so the
        // message database gives its own ids on save.
        val deleteIds = ArrayList<Long>(entitys.size)
        entitys.forEach {
            deleteIds.add(it.id)
            it.id = null
        }
        messageDbModel.save(entitys)
        var maxSyncTime : Long = 0
        //消息通知
        val list = ArrayList<MessageBean>(entitys.size)
        entitys.forEach {
            if (null != it) {
                AppLog.i(TAG, it.toString());
                val time = it.createDate?.time
                if (time != null) {
                    maxSyncTime = Math.max(time, maxSyncTime)
                }
                //消息通知集合
                list.add(MessageBean.toBean(it))
            }
        }
        // Max keeps the stored time from moving backwards; MessageSyncImpl sets createDate to the
        // sync moment, so the time is capped at the start of the query to keep later pushes readable.
        lastSyncTime = Math.max(Math.min(maxSyncTime, syncStartTime), lastSyncTime)
        MessageSetting.setMessageSyncTime(lastSyncTime)
        messageSync.deleteMessages(deleteIds)
        //通知新消息
        RxBus.getDefault().post(NewMessages(list))
        //通知未读消息数
        RxBus.getDefault().post(TabNewMsg(TabNewMsg.Tab.MESSAGE, list.size))
    }

    /**
     * 同步消息
     */
    fun syncMessage(delayTime : Long){
        // Each call queues its own message; earlier pending syncs are not dropped.
        handler.sendEmptyMessageDelayed(MESSAGE_SYNC, delayTime);
    }


}
