/*
 * Forwards playback commands and state queries to an ExoCore-backed ICore, while the current track
 * position lives in the shared MediaLibrary state. next and previous work out a neighbouring index
 * from MediaLibrary's stored index and pass it to the index overload of play. That overload checks
 * the index, stores it in MediaLibrary, then hands the item to the core. An out-of-range index
 * instead resets the stored index to -1, sends a broadcast and returns false.
 */
package com.zennora.mask.player.controller

import android.content.Context
import android.content.Intent

import com.zennora.mask.player.bean.MediaItem
import com.zennora.mask.player.config.PlayerConfig
import com.zennora.mask.player.core.ExoCore
import com.zennora.mask.player.core.ICore
import com.zennora.mask.player.util.MediaLibrary

class PlayerController(private val appContext: Context) : IController {

    private val TAG = "abc_player" + "_" + this.javaClass.simpleName

    /**
     * One core per controller; every position, state, volume and duration query reads from it.
     */
    private val iCore: ICore =
        ExoCore(appContext)

    override fun currentPosition(): Long {
        return iCore.currentPosition()
    }

    override fun currentState(): Int {
        return iCore.currentState()
    }

    override fun currentVolume(): Float {
        return iCore.currentVolume()
    }

    override fun getCurrentIndex(): Int {
        return MediaLibrary.getUsingIndex()
    }

    override fun getUseingLibrary(): List<MediaItem> {
        return MediaLibrary.mainLibrary
    }

    override fun mediaDuration(): Long {
        return iCore.mediaDuration()
    }


    /**
     * Example: library of 3, current index 2 gives 3, so loop mode plays index 0; otherwise
     * play(-1) clears the index and returns false.
     */
    override operator fun next(): Boolean {
        val library = getUseingLibrary()
        var curIndex = getCurrentIndex()
        if (library.isNullOrEmpty()) {
            return false
        }
        curIndex++

        // Past the end: wrap to the first item in loop mode, otherwise stop with an invalid index
        val nextIndex = if (curIndex >= library.size) {
            if (PlayerConfig.playMode_Loop) {
                0
            } else {
                -1
            }
        } else {
            curIndex
        }
        return this.play(nextIndex)
    }

    override fun pause() {
        iCore.pause()
    }

    override fun play(index: Int, isPlayWhenReady: Boolean): Boolean {
        val library = getUseingLibrary()
        if (library.isNullOrEmpty()) {
            return false
        }
        // The index is stored before playback starts, so getCurrentIndex reports it even if the
        // core's play returns false.
        return if (index in library.indices) {
            MediaLibrary.updateUsingIndex(index)
            this.play(library[index], isPlayWhenReady)
        } else {
            // -1 marks no current item; a later next() from here advances to index 0.
            MediaLibrary.updateUsingIndex(-1)
            appContext.sendBroadcast(Intent("aqf"))
            false
        }
    }

    override fun play(source: MediaItem?, isPlayWhenReady: Boolean): Boolean {
        if (source == null) {
            return false
        }
        return iCore.play(source, isPlayWhenReady)
    }

    /**
     * Example: current index 0 in a library of 3 gives -1, which loop mode turns into 2.
     */
    override fun previous(): Boolean {
        val library = getUseingLibrary()
        var curIndex = getCurrentIndex()

        if (library.isNullOrEmpty()) {
            return false
        }
        curIndex--

        // Before the start: wrap to the last item in loop mode, otherwise stop with an invalid index
        val preIndex = if (curIndex < 0) {
            if (PlayerConfig.playMode_Loop) {
                library.size - 1
            } else {
                -1
            }
        } else {
            curIndex
        }

        return this.play(preIndex)
    }

    override fun release(sendBroadcast: Boolean) {
        iCore.release(sendBroadcast)
    }

    /**
     * Only MediaLibrary data is reset here; the core is not called, so any running playback
     * continues.
     */
    override fun resetState() {
        MediaLibrary.resetData()
    }

    override fun resume() {
        iCore.resume()
    }

    override fun seek2(position: Long) {
        iCore.seek2(position)
    }

    override fun setVolume(volume: Float) {
        iCore.setVolume(volume)
    }

    override fun stop() {
        iCore.stop()
    }
}
