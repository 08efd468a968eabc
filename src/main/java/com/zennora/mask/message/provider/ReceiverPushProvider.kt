/*
 * Receives push messages through ContentProvider.call rather than through queries. A "new_message"
 * call carrying a PushInfo parcelable has its JSON content parsed into a PushBean, which is passed
 * to PushSyncManager. The insert, query, update, delete and getType overrides only return null or
 * 0.
 */
package com.zennora.mask.message.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.zennora.mask.base.json.GsonUtil
import com.zennora.mask.comm.util.CommLogUtil
import com.zennora.mask.message.sync.PushSyncManager
import com.zennora.mask.message.sync.bean.PushBean
import com.zennora.mask.push.bean.PushInfo

class ReceiverPushProvider : ContentProvider() {

    companion object {
        private val TAG = "message_" + ReceiverPushProvider::class.java.simpleName
    }

    /**
     * Returns an empty Bundle only when the method is "new_message", the extras hold a PushInfo,
     * and its content parses to a PushBean. Every other case returns null, so the caller can tell
     * whether the push was handed on.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        CommLogUtil.print()
        if ("new_message" == method) {
            if (extras != null) {
                // PushInfo is unparcelled with this app's class loader, so the loader is set on
                // the extras before getParcelable is called.
                extras.classLoader = context!!.classLoader
                val pushInfo = extras.getParcelable<PushInfo>("push_info")
                if (pushInfo != null) {
                    val pushBean = GsonUtil.fromJson(
                        pushInfo.pushContent,
                        PushBean::class.java
                    )
                    if (pushBean != null) {
                        PushSyncManager.handlePush(pushBean)
                        return Bundle()
                    }
                }
            }
        }
        return null

    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    /**
     * Returning true reports that the provider loaded successfully. No setup happens here.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }


    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }


    override fun getType(uri: Uri): String? {
        return null
    }


}
