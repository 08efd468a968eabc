package com.zennora.mask.player.core

import com.zennora.mask.player.bean.MediaItem

/** One player engine (ExoCore). States are PlaybackStateCompat's numbers, with 10 for "completed". */
interface ICore {
    fun currentPosition(): Long
    fun currentState(): Int
    fun currentVolume(): Float
    fun mediaDuration(): Long
    fun pause()
    fun play(source: MediaItem?, playWhenReady: Boolean): Boolean
    fun release(broadcast: Boolean)
    fun resume()
    fun seek2(time: Long)
    fun setVolume(volume: Float)
    fun stop()
}
