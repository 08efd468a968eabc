/*
 * Starts message syncing when the module loads. init builds one MessageSyncHandler from the
 * application context and registers a receiver for the PushConfig.NOTIFY_BC broadcast that calls
 * syncMessage(0) on each delivery. It then calls syncMessage(300) once, so the startup call and
 * every broadcast share the same handler.
 */
package com.zennora.mask.message

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.zennora.mask.comm.IModuleLoader
import com.zennora.mask.comm.util.AppLog
import com.zennora.mask.message.config.MessageConfig
import com.zennora.mask.message.sync.MessageSyncHandler
import com.zennora.mask.push.config.PushConfig

class MessageLoader : IModuleLoader {
    companion object {
        private val TAG = MessageConfig.TAG + MessageLoader::class.java.simpleName
    }

    override fun getPriority(): Int = 0

    override fun getTag(): String? = null

    private lateinit var messageSyncHandler: MessageSyncHandler


    override fun init(application: Application) {
        AppLog.e(TAG, "init")
        // The handler is assigned before the receiver is registered because onReceive reads this
        // lateinit field and would throw if a broadcast arrived first.
        messageSyncHandler = MessageSyncHandler(application.applicationContext)
        // Sync immediately whenever a push notification broadcast arrives
        application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                messageSyncHandler.syncMessage(0)
            }
        }, IntentFilter(PushConfig.NOTIFY_BC))
        messageSyncHandler.syncMessage(300)
    }
}
