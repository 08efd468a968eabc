/*
 * Keeps the last message sync time as a long in the "message" preferences, read back as 0 when
 * nothing is saved.
 */
package com.zennora.mask.message.util

import com.zennora.mask.comm.util.PrefsManager

object MessageSetting{
    private val SETTING = "message"
    /**
     * 消息同步时间保存
     */
    private val MESSAGE_SYCN_TIME = "message_sync_time"

    fun getMessageSyncTime(): Long{
        return PrefsManager.getLong(SETTING, MESSAGE_SYCN_TIME, 0)
    }

    fun setMessageSyncTime(time : Long){
        PrefsManager.putLong(SETTING, MESSAGE_SYCN_TIME, time, true)
    }
}
