/*
 * Keeps global player settings as mutable singleton fields, with the cache directory settable from
 * outside only through config.
 */
package com.zennora.mask.player.config

import android.content.Context

object PlayerConfig {
    const val UNKNOWN = "未知"
    const val TAG = "ljj_player_"
    var appContext : Context? = null
    var cacheDir : String? = null
        /**
         * Stays null until config is called.
         */
        private set
    var playMode_Loop = false
    var playMode_Random = false
    //是否能处理耳机上的按键指令up、down、播放、暂停、前一首、后一首等
    var isListenMediaButton = true

    //拔掉耳机后，是否自动播放音频（只有在音频原来是播放状态时）
    var isResumeAudioWhenPlugin = true

    //获取短暂焦点后，是否自动播放音频(只有在音频原来是播放状态时)
    var isResumeAudioGainFocus_ByTemperatelyLoss = true

    //开启后，当获取短暂焦点时，会自动降低音量，获取焦点后恢复音量
    var autoAdjustVolumeWhenTemperatelyLoss = true
    /**
     * Lets Java callers write PlayerConfig.config(path) directly instead of going through
     * INSTANCE.
     */
    @JvmStatic
    fun config(cacheDir: String){
        this.cacheDir = cacheDir
    }

}
