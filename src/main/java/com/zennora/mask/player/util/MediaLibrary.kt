/*
 * Process-wide playlist state held in a singleton object: the item list, the chosen index and an
 * audio session id. usingIndex is -1 until someone picks an item, and it returns to -1 whenever
 * the list is reset or replaced. audioSessionId is only ever written here.
 */
package com.zennora.mask.player.util

import com.zennora.mask.player.bean.MediaItem

/**
 * The process-wide playlist: the screens fill it (MediaUtil), the player service plays from it by index.
 */
object MediaLibrary {

    /**
     * Changed only by updateUsingIndex and resetData. No bounds check against mainLibrary.
     */
    private var usingIndex = -1
    private var audioSessionId = 0

    val mainLibrary: MutableList<MediaItem> = ArrayList()

    @JvmStatic
    fun getUsingIndex(): Int = usingIndex

    @JvmStatic
    fun updateUsingIndex(index: Int) {
        usingIndex = index
    }

    @JvmStatic
    fun updateAudioSessionID(id: Int) {
        audioSessionId = id
    }

    @JvmStatic
    fun resetData() {
        mainLibrary.clear()
        usingIndex = -1
    }

    @JvmStatic
    fun addMediaSource(item: MediaItem) {
        mainLibrary.add(item)
    }

    @JvmStatic
    fun addMediaSource(items: List<MediaItem>) {
        mainLibrary.addAll(items)
    }

    @JvmStatic
    fun updateMainSource(items: List<MediaItem>) {
        // Clearing first also resets the index to -1, so an index into the old list is not carried
        // over.
        resetData()
        mainLibrary.addAll(items)
    }
}
