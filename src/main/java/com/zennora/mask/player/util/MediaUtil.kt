/*
 * Builds playback metadata for media items and drives a connected media session for callers.
 * createMediaItem wraps an id and a URL into a MediaItem whose MediaMetadataCompat carries the URI
 * the player reads, and addMediaSource, clearMediaSource and play(list) hand items to
 * MediaLibrary. The transport methods read the current state from the connector's
 * MediaControllerCompat, map a missing controller or state to STATE_ERROR, and only then call
 * transportControls, so these calls do nothing before the session connects. Playing by index goes
 * through a custom session command built from COMMAND_PLAY_INDEX and ARG_INDEX instead of
 * transport controls.
 */
package com.zennora.mask.player.util

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils

import com.zennora.mask.player.MediaServiceConnector
import com.zennora.mask.player.bean.MediaItem
import com.zennora.mask.player.config.PlayerConfig

import java.io.File

/**
 * @Dec 媒体工具集合
 *
 */
object MediaUtil {

    /**
     * 创建 media item
     * mediaUrl 可以是存储地址也可以是 http网络地址, 一次是网络请求, 二是本地视频
     */
    @JvmStatic
    fun createMediaItem(
        mediaUid: String?,
        mediaUrl: String?,
        authorName: String?,
        authorAvatar: String?,
        mediaType: String?,
        mediaDuration: Long,
    ): MediaItem? {
        // Both id and URL are required; a null or empty value yields null instead of an item, and
        // addMediaSource ignores a null item.
        if (TextUtils.isEmpty(mediaUid) || TextUtils.isEmpty(mediaUrl)) return null
        return MediaItem(mediaUid!!, createPlayItem(mediaUid,
            mediaUrl!!,
            authorName,
            authorAvatar,
            mediaType,
            mediaDuration))
    }

    /**
     * 添加媒体文件
     */
    @JvmStatic
    fun addMediaSource(mediaItem: MediaItem?) {
        if (mediaItem != null) MediaLibrary.addMediaSource(mediaItem)
    }

    /**
     * 添加媒体文件
     */
    @JvmStatic
    fun addMediaSource(mediaItem: List<MediaItem>?) {
        if (mediaItem != null) {
            MediaLibrary.addMediaSource(mediaItem)
        }
    }

    /**
     * 清空媒体文件
     */
    @JvmStatic
    fun clearMediaSource() {
        MediaLibrary.resetData()
    }

    /**
     * 创建play播放对象
     */
    @SuppressLint("WrongConstant")
    private fun createPlayItem(
        mediaUid: String,
        mediaPath: String,
        authorName: String?,
        authorAvatar: String?,
        mediaType: String?,
        mediaDuration: Long,
    ): MediaMetadataCompat {
        val builder =
            MediaMetadataCompat.Builder()
        // The raw path is stored under two custom keys before any content-URI conversion, so
        // readers of these keys see the original string; author and type values may be null.
        builder.putString("kfn", mediaPath)
        builder.putString("kfp", mediaPath)
        builder.putString("kan", authorName)
        builder.putString("kaa", authorAvatar)
        builder.putString("kt", mediaType)
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaDuration)
        // 本地文件需要通过 FileProvider 转成 content uri
        var mPath = if (mediaPath.startsWith("http") || mediaPath.startsWith("https")) mediaPath
        else
            FileProvider.getUriForFile(PlayerConfig.appContext!!, "com.zennora.mask.fileprovider", File(mediaPath)).toString()
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaUid)
        // The media URI gets the converted value: an http(s) URL as given, or a FileProvider
        // content URI for a local path. getUriForFile throws if the file lies outside the
        // provider's configured roots, and the non-null assertion throws if
        // PlayerConfig.appContext is null.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mPath)
        return builder.build()
    }

    @JvmStatic
    fun isPause(mediaServiceConnector: MediaServiceConnector): Boolean {
        val mMediaController = mediaServiceConnector.mediaController
        // With no controller or no playback state this yields STATE_ERROR, so the method returns
        // false until the session is connected.
        val state = mMediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
        return PlaybackStateCompat.STATE_PAUSED == state
    }

    @JvmStatic
    fun isPlaying(mediaServiceConnector: MediaServiceConnector): Boolean {
        val mMediaController = mediaServiceConnector.mediaController
        val state = mMediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
        return PlaybackStateCompat.STATE_PLAYING == state
    }

    @JvmStatic
    fun pause(mediaServiceConnector: MediaServiceConnector) {
        val mMediaController: MediaControllerCompat? = mediaServiceConnector.mediaController
        val state = mMediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
        // Pause is skipped when the session is already paused or stopped; any other state reaches
        // the call, and the safe call drops it if there is no controller.
        if (PlaybackStateCompat.STATE_PAUSED == state) return
        if (PlaybackStateCompat.STATE_STOPPED == state) return
        mMediaController?.transportControls?.pause()
    }

    @JvmStatic
    fun play(index: Int, mediaServiceConnector: MediaServiceConnector) {
        // The index goes to the session unchecked inside a Bundle under ARG_INDEX.
        mediaServiceConnector.sendCommand(COMMAND_PLAY_INDEX, Bundle().apply {
            putInt(ARG_INDEX, index)
        })
    }

    @JvmStatic
    fun play(mediaServiceConnector: MediaServiceConnector) {
        val controls: MediaControllerCompat? =
            mediaServiceConnector.mediaController
        val state = controls?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
        // Only a playing state returns early; paused, stopped or buffering sessions all receive
        // play().
        if (PlaybackStateCompat.STATE_PLAYING == state) return
        controls?.transportControls?.play()
    }

    @JvmStatic
    fun play(mediaItems: List<MediaItem>?, mediaServiceConnector: MediaServiceConnector) {
        // An empty list returns here and a null list fails the next check, so neither replaces the
        // main source. A non-empty list replaces it and playback starts at index 0, so list order
        // decides what plays first.
        if (mediaItems?.isEmpty() == true) return
        if (mediaItems != null) {
            MediaLibrary.updateMainSource(mediaItems)
            mediaServiceConnector.sendCommand(COMMAND_PLAY_INDEX, Bundle().apply {
                putInt(ARG_INDEX, 0)
            })
        }
    }

    /**
     * Command and argument keys for the session's custom command; internal keeps them inside the
     * module.
     */
    internal const val COMMAND_PLAY_INDEX = "c1"
    internal const val ARG_INDEX = "a2"

    @JvmStatic
    fun play(mediaItem: MediaItem?, mediaServiceConnector: MediaServiceConnector): Boolean {
        if (mediaItem != null) {
            val mediaId = mediaServiceConnector.getMediaId()
            // If the requested item is current: paused resumes it and returns false, playing
            // returns true. For example, current id "a" playing and item "a" returns true without
            // any command.
            if (mediaId != null && mediaId == mediaItem.id) {
                if (isPause(mediaServiceConnector)) {
                    play(mediaServiceConnector)
                    return false
                } else if (isPlaying(mediaServiceConnector)) return true
            }
            // Every other case, such as a different or null current id, or the same id while
            // buffering or stopped, replaces the source with a one-item list and starts it from
            // index 0.
            play(mutableListOf(mediaItem), mediaServiceConnector)
        }
        return false
    }

    @JvmStatic
    fun seekTo(mediaServiceConnector: MediaServiceConnector, seek: Long) {
        val mMediaController: MediaControllerCompat? = mediaServiceConnector.mediaController
        val playbackState = mMediaController?.playbackState ?: return
        // The seek is relative to the last stored position: at 30000 ms with seek -5000 the target
        // is 25000. The sum is not clamped to zero or to the duration.
        mMediaController.transportControls?.seekTo((playbackState.position + seek))
    }

    @JvmStatic
    fun stop(mediaServiceConnector: MediaServiceConnector) {
        val mMediaController: MediaControllerCompat? = mediaServiceConnector.mediaController
        val state = mMediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
        // Stop is sent in every state except STATE_NONE. This includes STATE_ERROR from a missing
        // controller, where the safe call drops it.
        if (PlaybackStateCompat.STATE_NONE == state) return
        mMediaController?.transportControls?.stop()
    }

    @JvmStatic
    fun switchPlaybackState(mediaServiceConnector: MediaServiceConnector) {
        val mMediaController: MediaControllerCompat? = mediaServiceConnector.mediaController
        val state = mMediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
        // Toggles only between paused and playing. Every other state has an empty branch, so a
        // toggle while buffering or after a stop does nothing.
        when (state) {
            PlaybackStateCompat.STATE_PAUSED -> mMediaController?.transportControls?.play()
            PlaybackStateCompat.STATE_PLAYING -> mMediaController?.transportControls?.pause()
            PlaybackStateCompat.STATE_BUFFERING -> {}
            PlaybackStateCompat.STATE_CONNECTING -> {}
            PlaybackStateCompat.STATE_ERROR -> {}
            PlaybackStateCompat.STATE_FAST_FORWARDING -> {}
            PlaybackStateCompat.STATE_NONE -> {}
            PlaybackStateCompat.STATE_REWINDING -> {}
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {}
            PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> {}
            PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> {}
            PlaybackStateCompat.STATE_STOPPED -> {}
        }
    }

    fun getPlaybackState(
        mediaServiceConnector: MediaServiceConnector,
    ): Int {
        val mMediaController: MediaControllerCompat? = mediaServiceConnector.mediaController
        return mMediaController?.playbackState?.state ?: PlaybackStateCompat.STATE_ERROR
    }
}
