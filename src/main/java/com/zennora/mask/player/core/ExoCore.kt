/*
 * Wraps one ExoPlayer instance as an ICore and turns calls and player callbacks into an integer
 * state plus local broadcasts. play builds a progressive media source and prepares the player.
 * Reads go through a shared disk cache when one can be created. The inner listener then moves the
 * state on ready, end, error or a loading stall. Each change goes out through sendBroadcast, which
 * stamps position, duration and state onto the current MediaItem. The public methods, the listener
 * and a delayed handler message all read and write the same state fields, and several public
 * methods do nothing unless currentState holds particular values.
 */
package com.zennora.mask.player.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.zennora.mask.player.bean.MediaItem
import com.zennora.mask.player.config.PlayerConfig
import com.zennora.mask.player.util.MediaLibrary

import java.io.File

internal class ExoCore(private val appContext: Context) : ICore {

    private val TAG = "xyz_player_" + ExoCore::class.java.simpleName
    /**
     * The same message code schedules the loading-stall task in onLoadingChanged and cancels it in
     * removeLoadingErrorTask, so both must use this value.
     */
    private val LOADING_ERROR_WHAT = 100

    /**
     * This is declared before mediaSourceCreator because that object reads it while initialising
     * its data source factory. Declared later, it would still be null at that point.
     */
    private val BANDWIDTH_METER = DefaultBandwidthMeter()

    private val mediaSourceCreator = MediaSourceCreator(appContext)

    /**
     * This must follow mediaSourceCreator in declaration order, since the listener is attached as
     * the player is built.
     */
    private val exoPlayer = SimpleExoPlayer.Builder(appContext).setTrackSelector(DefaultTrackSelector()).build().apply {
        addListener(mediaSourceCreator as Player.Listener)
    }

    /**
     * This gates the STATE_READY branch of onPlayerStateChanged so it runs once per prepare or
     * seek. resetState and seek2 clear it again.
     */
    private var isMediaReady = false
    /**
     * Holds the play-or-pause choice from play and resume. The ready callback reads it because
     * that callback rewrites exoPlayer.playWhenReady itself.
     */
    private var isPlayWhenReady = false

    /**
     * Starts at 0, the same value release uses, so isFinish is true before the first play and play
     * skips stop.
     */
    private var currentState = 0
    /**
     * Stays -1 until the first STATE_READY copies the player's duration, and resetState puts it
     * back to -1.
     */
    private var currentDuration = -1L
    private var curMediaSource: MediaItem? = null

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so ExoCore must be created
     * on a thread that has one. The callback returns true for every message.
     */
    private var handler: Handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == LOADING_ERROR_WHAT) {
                currentState = 6
                sendBroadcast("ca_loading")
            }
            return true
        }
    })

    companion object {
        private const val DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024
        private const val DEFAULT_CACHE_SIZE = 500 * 1024 * 1024
    }

    /**
     * States 0, 1, 10 and 7 are set by release, stop, playback end and onPlayerError. In these,
     * currentPosition reports -1 and play does not call stop first.
     */
    private fun isFinish(): Boolean {
        return currentState == 0 || currentState == 1 || currentState == 10
                || currentState == 7
    }

    private fun resetState(state: Int) {
        isMediaReady = false
        currentDuration = -1L
        currentState = state
    }

    /**
     * The state must be assigned before this call, because currentState is copied into the item
     * here. With no current item, the intent carries a null extra. A null action sends nothing.
     */
    private fun sendBroadcast(action: String?) {
        action ?: return
        val broadcast = Intent(action)
        curMediaSource?.setPosition(exoPlayer.currentPosition)
        curMediaSource?.setPlayerDuration(exoPlayer.duration)
        curMediaSource?.setPlayState(currentState)
        broadcast.putExtra("pa_media_item", curMediaSource)
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast)
    }

    override fun currentPosition(): Long {
        if (isFinish()) {
            return -1L
        }
        return exoPlayer.currentPosition
    }

    override fun currentState(): Int {
        return currentState
    }

    override fun currentVolume(): Float {
        return exoPlayer.volume
    }

    override fun mediaDuration(): Long {
        return currentDuration
    }

    /**
     * Pausing is accepted only while in state 3. The target state 2 is the same one the ready
     * callback uses when the player should not auto-play.
     */
    override fun pause() {
        if (currentState != 3) {
            return
        }
        exoPlayer.playWhenReady = false
        isPlayWhenReady = false
        currentState = 2
        sendBroadcast("ca_pause")
    }

    override fun play(source: MediaItem?, playWhenReady: Boolean): Boolean {
        if (source == null) {
            return false
        }
        // After an error or completion the player is not stopped again. It is simply prepared with
        // the new source.
        if (!isFinish()) {
            stop()
        }
        curMediaSource = source
        // A URI whose inferred type is not C.TYPE_OTHER makes buildMediaSource throw. That lands here and
        // play returns false, with curMediaSource already set to the new item.
        try {
            val uri_str = source.getMediaMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            val mediaSource = mediaSourceCreator.buildMediaSource(
                Uri.parse(
                    uri_str
                )
            )
            // isPlayWhenReady is set before prepare so the later STATE_READY callback picks play
            // or pause from it. State 8 is set before the broadcast so "ca_start" carries it.
            isPlayWhenReady = playWhenReady
            exoPlayer.volume = 1f
            currentState = 8
            exoPlayer.prepare(mediaSource)
            sendBroadcast("ca_start")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * State 0 is used only after release. The audio session id recorded in MediaLibrary is reset
     * to 0. "ca_release" is broadcast only when broadcast is true.
     */
    override fun release(broadcast: Boolean) {
        // The stall timer is cancelled first so a pending message cannot set state 6 after
        // release.
        removeLoadingErrorTask()
        exoPlayer.release()
        resetState(0)
        MediaLibrary.updateAudioSessionID(0)
        if (broadcast) {
            sendBroadcast("ca_release")
        }
    }

    /**
     * Only states 2 and 10 resume, and any other state is ignored.
     */
    override fun resume() {
        return when (currentState) {
            2 -> {
                isPlayWhenReady = true
                exoPlayer.playWhenReady = true
                exoPlayer.volume = 1f
                currentState = 3
                sendBroadcast("ca_playing")
            }
            // From the ended state, seek2(0) clears isMediaReady. The next STATE_READY then runs
            // the ready branch again, sees isPlayWhenReady true, and broadcasts "ca_playing" a
            // second time.
            10 -> {
                isPlayWhenReady = true
                currentState = 3
                seek2(0L)
                exoPlayer.playWhenReady = true
                exoPlayer.volume = 1f
                sendBroadcast("ca_playing")
            }
            else -> {
            }
        }
    }

    /**
     * Clearing isMediaReady makes the ready branch run after the seek. For example, a seek while
     * paused ends in state 2 and "ca_ready", and a seek while playing ends in state 3 and
     * "ca_playing". Seeks are ignored in states 0 and 1.
     */
    override fun seek2(time: Long) {
        if (currentState != 0 && currentState != 1) {
            isMediaReady = false
            exoPlayer.seekTo(time)
        }
    }

    /**
     * The volume is clamped to 0..1. For example, 1.5 becomes 1 and -0.2 becomes 0. NaN fails both
     * comparisons and is passed through unchanged.
     */
    override fun setVolume(volume: Float) {
        if (volume > 1f) {
            exoPlayer.volume = 1f
        } else if (volume < 0f) {
            exoPlayer.volume = 0f
        } else {
            exoPlayer.volume = volume
        }
    }

    override fun stop() {
        // Calling this again, or after release, does nothing, so "ca_stopped" goes out once per
        // stop.
        if (currentState == 0 || currentState == 1) {
            return
        }
        exoPlayer.stop()
        resetState(1)
        sendBroadcast("ca_stopped")
    }

    private fun removeLoadingErrorTask() {
        handler.removeMessages(LOADING_ERROR_WHAT)
    }

    /**
     * Keeps one cache for the process and builds it lazily on the first successful call. If no
     * usable directory is found, it returns null and tries again on the next call.
     */
    object SingtonMediaCache {
        private var cache: Cache? = null
        fun create(context: Context): Cache? {
            if (cache == null) {
                var dir: File? = null
                // The configured directory is used only if it exists or can be created. Otherwise
                // the app's external cache directory is used, and that can be null.
                if (PlayerConfig.cacheDir != null) {
                    val cache_dir = File(PlayerConfig.cacheDir)
                    if (cache_dir.exists() || cache_dir.mkdirs()) {
                        dir = cache_dir
                    }
                }
                if (dir == null) {
                    dir = context.getExternalCacheDir()
                }
                if (dir != null && dir.exists()) {
                    // DEFAULT_CACHE_SIZE is 500 × 1024 × 1024 = 524,288,000 bytes, which still
                    // fits in an Int. Least recently used content is evicted once that size is
                    // exceeded.
                    cache = SimpleCache(dir!!, LeastRecentlyUsedCacheEvictor(DEFAULT_CACHE_SIZE.toLong()))
                }
            }
            return cache
        }
    }

    private inner class MediaSourceCreator @JvmOverloads constructor(
        private val context: Context,
        private val userAgent: String = "exo_video_view"
    ) : Player.Listener {

        /**
         * This is the uncached base factory. buildMediaSource wraps it in the cache factory when
         * useCache is true.
         */
        private val mediaDataSourceFactory = buildDataSourceFactory(true)
        private val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory())
        private val eventLogger = EventLogger(trackSelector)

        /**
         * Returns a [DataSource.Factory].
         */
        private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
            return buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
        }

        fun buildCacheDataSourceFactory(
            mediaDataSourceFactory: DataSource.Factory
        ): DataSource.Factory {
            // Without a cache, playback falls back to the uncached factory instead of failing.
            val cache = SingtonMediaCache.create(context) ?: return mediaDataSourceFactory
            return CacheDataSourceFactory(cache, mediaDataSourceFactory)
        }

        fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): DataSource.Factory {
            // DefaultDataSourceFactory serves local, asset and content URIs itself and hands
            // http(s) URIs to the HTTP factory. That factory sends userAgent and reports to the
            // bandwidth meter.
            return DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter))
        }

        /**
         * Returns a [HttpDataSource.Factory].
         */
        fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
            return DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
        }

        /**
         * The type comes from the URI unless overrideExtension is given, in which case a leading
         * dot is added, e.g. "mp3" becomes ".mp3". Only C.TYPE_OTHER (progressive) is handled, and anything else
         * throws.
         */
        fun buildMediaSource(uri: Uri, overrideExtension: String? = null, useCache: Boolean = true): MediaSource {
            val type: Int
            if (TextUtils.isEmpty(overrideExtension)) {
                type = Util.inferContentType(uri)
            } else {
                type = Util.inferContentType(".$overrideExtension")
            }
            return when (type) {
                // progressive (non-adaptive) media
                C.TYPE_OTHER -> if (useCache) {
                    // The cache key is the full URI string, so replaying the same URI reuses
                    // cached bytes. URIs that differ only in their query string are cached
                    // separately.
                    ProgressiveMediaSource.Factory(
                        buildCacheDataSourceFactory(mediaDataSourceFactory),
                        DefaultExtractorsFactory()
                    ).setCustomCacheKey(uri.toString()).createMediaSource(uri)
                } else {
                    ProgressiveMediaSource.Factory(mediaDataSourceFactory, DefaultExtractorsFactory()).createMediaSource(uri)
                }
                else -> {
                    throw IllegalStateException("Unsupported type: $type")
                }
            }
        }

        /**
         * The session id is stored in MediaLibrary before the broadcast, and release resets it to
         * 0.
         */
        override fun onAudioSessionIdChanged(audioSessionId: Int) {
            MediaLibrary.updateAudioSessionID(audioSessionId)
            sendBroadcast("ca_session_id_changed")
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            if (isLoading && !isMediaReady) {
                // A loading start before the media is ready arms a 200 ms timer. If no player state change or error arrives
                // within that window, the handler sets state 6 and broadcasts "ca_loading". Both
                // onPlayerStateChanged and onPlayerError cancel the timer first.
                handler.sendEmptyMessageDelayed(LOADING_ERROR_WHAT, 200)
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        }

        /**
         * State 7 makes isFinish true, so a later play prepares the new source without calling
         * stop.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            removeLoadingErrorTask()
            currentState = 7
            sendBroadcast("ca_error")
        }

        /**
         * Every state callback cancels the stall timer, including buffering and idle, before the
         * branches below are checked.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            removeLoadingErrorTask()
            if (!isMediaReady && playbackState == Player.STATE_READY) {
                // 准备完毕
                isMediaReady = true
                currentDuration = exoPlayer.duration
                if (isPlayWhenReady) {
                    exoPlayer.playWhenReady = true
                    currentState = 3
                    sendBroadcast("ca_playing")
                } else {
                    exoPlayer.playWhenReady = false
                    currentState = 2
                    sendBroadcast("ca_ready")
                }
            } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                // 播放结束
                resetState(10)
                sendBroadcast("ca_completed")
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        override fun onSeekProcessed() {
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        }

    }
}
