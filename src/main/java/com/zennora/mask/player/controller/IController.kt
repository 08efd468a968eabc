package com.zennora.mask.player.controller

import com.zennora.mask.player.bean.MediaItem

/** What the player service asks of the player: the core's controls plus the playlist of MediaLibrary. */
interface IController {
    fun currentPosition(): Long
    fun currentState(): Int
    fun currentVolume(): Float
    fun getCurrentIndex(): Int
    fun getUseingLibrary(): List<MediaItem>
    fun mediaDuration(): Long
    operator fun next(): Boolean
    fun pause()
    fun play(index: Int, isPlayWhenReady: Boolean = true): Boolean
    fun play(source: MediaItem?, isPlayWhenReady: Boolean = true): Boolean
    fun previous(): Boolean
    fun release(sendBroadcast: Boolean)
    fun resetState()
    fun resume()
    fun seek2(position: Long)
    fun setVolume(volume: Float)
    fun stop()
}
