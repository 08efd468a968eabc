package com.zennora.mask.player

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.zennora.mask.player.bean.MediaItem
import com.zennora.mask.player.config.PlayerConfig

/**
 * A screen's connection to [PlayerService]: a MediaBrowserCompat, and once connected a MediaControllerCompat on the
 * service's session. The session's state and metadata changes are handed to [Callbacks].
 */
class MediaServiceConnector(private val context: Context, private val callbacks: Callbacks) {

    interface Callbacks {
        fun onServiceConnected()
        fun onServiceDisconnected()
        fun onServiceConnectionError()
        fun onMediaChanged(mediaInfo: MediaItem)
        fun onMediaStateChanged(state: PlaybackStateCompat, mediaId: String?)
        fun onGotUsingLibraryData(mediaInfoList: MutableList<MediaBrowserCompat.MediaItem>)
        fun onGetUsingLibraryDataError()
    }

    var mediaController: MediaControllerCompat? = null
        private set

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // The id the state was set for: the session may already show the next item's metadata.
            state?.let { callbacks.onMediaStateChanged(it, it.extras?.getString(EXTRA_MEDIA_ID) ?: getMediaId()) }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            val id = metadata?.description?.mediaId ?: return
            callbacks.onMediaChanged(MediaItem(id, metadata))
        }
    }

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
            callbacks.onGotUsingLibraryData(children)
        }

        override fun onError(parentId: String) {
            callbacks.onGetUsingLibraryDataError()
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(controllerCallback)
            }
            mediaBrowser.subscribe(mediaBrowser.root, subscriptionCallback)
            callbacks.onServiceConnected()
        }

        override fun onConnectionSuspended() {
            releaseController()
            callbacks.onServiceDisconnected()
        }

        override fun onConnectionFailed() {
            callbacks.onServiceConnectionError()
        }
    }

    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(
        context, ComponentName(context, PlayerService::class.java), connectionCallback, null
    )

    init {
        PlayerConfig.appContext = context.applicationContext
    }

    fun isServiceConnected(): Boolean = mediaBrowser.isConnected

    fun connect() {
        // A browser that is still connecting or was suspended must be disconnected before it connects again.
        mediaBrowser.disconnect()
        mediaBrowser.connect()
    }

    fun disConnect() {
        releaseController()
        mediaBrowser.disconnect()
    }

    private fun releaseController() {
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
    }

    fun getMediaId(): String? = mediaController?.metadata?.description?.mediaId

    fun currentState(): Int = mediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_NONE

    /** The session's position, brought up to now while playing. */
    fun getPlayingPosition(): Long = mediaController?.playbackState?.position ?: -1L

    fun sendCommand(command: String, args: Bundle) {
        mediaController?.sendCommand(command, args, null)
    }

    companion object {
        /** Extra of the session's PlaybackStateCompat: the id of the item that state belongs to. */
        const val EXTRA_MEDIA_ID = "media_id"
    }
}
