package com.zennora.mask.player.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.d
import com.google.android.exoplayer2.f
import com.google.android.exoplayer2.r
import com.google.android.exoplayer2.source.l
import com.google.android.exoplayer2.source.u
import com.google.android.exoplayer2.trackselection.c
import com.google.android.exoplayer2.trackselection.e
import com.google.android.exoplayer2.trackselection.g
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.b
import com.google.android.exoplayer2.upstream.cache.m
import com.google.android.exoplayer2.upstream.cache.n
import com.google.android.exoplayer2.upstream.i
import com.google.android.exoplayer2.upstream.k
import com.google.android.exoplayer2.util.aa
import com.google.android.exoplayer2.util.h
import com.google.android.exoplayer2.y
import com.zennora.mask.player.bean.MediaItem
import com.zennora.mask.player.config.PlayerConfig
import com.zennora.mask.player.util.MediaLibrary

import java.io.File
import java.io.IOException

internal class ExoCore(private val appContext: Context) : ICore {

    private val TAG = "xyz_player_" + ExoCore::class.java.simpleName
    private val LOADING_ERROR_WHAT = 100

    private val BANDWIDTH_METER = i()

    private val mediaSourceCreator = MediaSourceCreator(appContext)

    private val exoPlayer = com.google.android.exoplayer2.g.a(appContext, c() as g).apply {
        a(mediaSourceCreator as Player.a)
        a(mediaSourceCreator as d)
    }

    private var isMediaReady = false
    private var isPlayWhenReady = false

    private var currentState = 0
    private var currentDuration = -1L
    private var curMediaSource: MediaItem? = null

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
     * States 0, 1, 10 and 7 mean there is no active media. play() skips stop() for them, and
     * currentPosition() reports -1.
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
     * A null action sends nothing. Position, duration and state are written into the current item
     * just before sending, so receivers get a snapshot. With no current item the extra is null.
     */
    private fun sendBroadcast(action: String?) {
        action ?: return
        val broadcast = Intent(action)
        curMediaSource?.setPosition(exoPlayer.d())
        curMediaSource?.setPlayerDuration(exoPlayer.m())
        curMediaSource?.setPlayState(currentState)
        broadcast.putExtra("pa_media_item", curMediaSource)
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast)
    }

    override fun currentPosition(): Long {
        if (isFinish()) {
            return -1L
        }
        return exoPlayer.d()
    }

    override fun currentState(): Int {
        return currentState
    }

    override fun currentVolume(): Float {
        return exoPlayer.f()
    }

    override fun mediaDuration(): Long {
        return currentDuration
    }

    /**
     * Pausing is allowed only from state 3 and moves to 2. Any other state makes this a no-op.
     */
    override fun pause() {
        if (currentState != 3) {
            return
        }
        exoPlayer.b(false)
        currentState = 2
        sendBroadcast("ca_pause")
    }

    override fun play(source: MediaItem?, playWhenReady: Boolean): Boolean {
        if (source == null) {
            return false
        }
        // Stopping before curMediaSource is replaced makes "ca_stopped" carry the previous item,
        // not the new one.
        if (!isFinish()) {
            stop()
        }
        curMediaSource = source
        // A URI whose inferred type is not 3 makes buildMediaSource throw. That lands here and
        // play returns false, with curMediaSource already set to the new item.
        try {
            val uri_str = source.getMediaMetadata().getString("android.media.metadata.MEDIA_URI")
            val mediaSource = mediaSourceCreator.buildMediaSource(
                Uri.parse(
                    uri_str
                )
            )
            isPlayWhenReady = playWhenReady
            exoPlayer.a(1f)
            // State 8 is set before the source is handed over, so "ca_start" and any early
            // callbacks see it. It becomes 3 or 2 once READY arrives.
            currentState = 8
            exoPlayer.a(mediaSource)
            sendBroadcast("ca_start")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * State 0 is used only after release. The audio session id recorded in MediaLibrary is reset
     * to 0. "ca_release" is broadcast only when sync is true.
     */
    override fun release(sync: Boolean) {
        exoPlayer.l()
        resetState(0)
        MediaLibrary.updateAudioSessionID(0)
        if (sync) {
            sendBroadcast("ca_release")
        }
    }

    /**
     * Only states 2 and 10 can resume. Every other state is left unchanged.
     */
    override fun resume() {
        return when (currentState) {
            2 -> {
                exoPlayer.b(true)
                exoPlayer.a(1f)
                currentState = 3
                sendBroadcast("ca_playing")
            }
            // State is set to 3 before seeking. seek2 ignores only states 0 and 1, and it clears
            // isMediaReady, so the next READY passes through the ready branch again.
            10 -> {
                currentState = 3
                seek2(0L)
                exoPlayer.b(true)
                exoPlayer.a(1f)
                sendBroadcast("ca_playing")
            }
            else -> {
            }
        }
    }

    /**
     * Seeks are ignored while released (0) or stopped (1).
     */
    override fun seek2(time: Long) {
        if (currentState != 0 && currentState != 1) {
            isMediaReady = false
            exoPlayer.a(time)
        }
    }

    /**
     * The volume is clamped to the range 0 to 1. For example, 1.5 becomes 1 and -0.2 becomes 0.
     */
    override fun setVolume(volume: Float) {
        if (volume > 1f) {
            exoPlayer.a(1f)
        } else if (volume < 0f) {
            exoPlayer.a(0f)
        } else {
            exoPlayer.a(volume)
        }
    }

    /**
     * Calling this again while already stopped or released sends no second "ca_stopped".
     */
    override fun stop() {
        if (currentState == 0 || currentState == 1) {
            return
        }
        exoPlayer.a()
        resetState(1)
        sendBroadcast("ca_stopped")
    }

    private fun removeLoadingErrorTask() {
        handler.removeMessages(LOADING_ERROR_WHAT)
    }

    /**
     * The cache is created lazily once and then reused. It uses the configured directory if it
     * exists or can be created, and otherwise the external cache dir. If neither exists it returns
     * null and tries again on the next call.
     */
    object SingtonMediaCache {
        private var cache: Cache? = null
        fun create(context: Context): Cache? {
            if (cache == null) {
                var dir: File? = null
                if (PlayerConfig.getCacheDir() != null) {
                    val cache_dir = File(PlayerConfig.getCacheDir())
                    if (cache_dir.exists() || cache_dir.mkdirs()) {
                        dir = cache_dir
                    }
                }
                if (dir == null) {
                    dir = context.getExternalCacheDir()
                }
                if (dir != null && dir.exists()) {
                    cache =
                        n(
                            dir!!,
                            m() as com.google.android.exoplayer2.upstream.cache.c
                        ) as Cache
                }
            }
            return cache
        }
    }

    private inner class MediaSourceCreator @JvmOverloads constructor(
        private val context: Context,
        private val userAgent: String = "exo_video_view"
    ) :
        d, f.a,
        com.google.android.exoplayer2.source.i.a {

        private val mediaDataSourceFactory = buildDataSourceFactory(true)
        private val mainHandler = Handler()
        private val trackSelector = c(
            com.google.android.exoplayer2.trackselection.a.a_2(
                BANDWIDTH_METER as com.google.android.exoplayer2.upstream.c
            ) as e.a
        )
        private val eventLogger = h(trackSelector)

        /**
         * Returns a [DataSource.Factory].
         */
        private fun buildDataSourceFactory(useBandwidthMeter: Boolean): com.google.android.exoplayer2.upstream.g.a {
            return buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
        }

        fun buildCacheDataSourceFactory(
            mediaDataSourceFactory: com.google.android.exoplayer2.upstream.g.a
        ): com.google.android.exoplayer2.upstream.g.a {
            // Without a cache, the plain data source factory is used unchanged.
            val cache = SingtonMediaCache.create(context) ?: return mediaDataSourceFactory
            return b(
                cache,
                mediaDataSourceFactory
            ) as com.google.android.exoplayer2.upstream.g.a
        }

        fun buildDataSourceFactory(bandwidthMeter: i?): com.google.android.exoplayer2.upstream.g.a {
            return k(
                context,
                bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter) as com.google.android.exoplayer2.upstream.g.a
            ) as com.google.android.exoplayer2.upstream.g.a
        }

        /**
         * Returns a [HttpDataSource.Factory].
         */
        fun buildHttpDataSourceFactory(bandwidthMeter: i?): HttpDataSource.b {
            return com.google.android.exoplayer2.upstream.m(
                userAgent,
                bandwidthMeter
            ) as HttpDataSource.b
        }

        /**
         * The type comes from the URI unless overrideExtension is given, in which case a leading
         * dot is added, e.g. "mp3" becomes ".mp3". Only type 3 is handled, and anything else
         * throws.
         */
        fun buildMediaSource(uri: Uri, overrideExtension: String? = null, useCache: Boolean = true): l {
            val type: Int
            if (TextUtils.isEmpty(overrideExtension)) {
                type = aa.b(uri)
            } else {
                type = aa.i(".$overrideExtension")
            }
            return when (type) {
                // progressive (non-adaptive) media
                3 -> if (useCache) {
                    com.google.android.exoplayer2.source.i(
                        uri,
                        buildCacheDataSourceFactory(mediaDataSourceFactory),
                        com.google.android.exoplayer2.extractor.d() as com.google.android.exoplayer2.extractor.h,
                        mainHandler,
                        this@MediaSourceCreator,
                        uri.toString()
                    )
                } else {
                    com.google.android.exoplayer2.source.i(
                        uri,
                        mediaDataSourceFactory,
                        com.google.android.exoplayer2.extractor.d() as com.google.android.exoplayer2.extractor.h,
                        mainHandler,
                        this@MediaSourceCreator
                    )
                }
                else -> {
                    throw IllegalStateException("Unsupported type: $type")
                }
            }
        }

        override fun onAudioDecoderInitialized(
            decoderName: String?,
            initializedTimestampMs: Long,
            initializationDurationMs: Long
        ) {
        }

        override fun onAudioDisabled(counters: com.google.android.exoplayer2.decoder.d?) {
        }

        override fun onAudioEnabled(counters: com.google.android.exoplayer2.decoder.d?) {
        }

        override fun onAudioInputFormatChanged(format: com.google.android.exoplayer2.k?) {
        }

        /**
         * The new session id is stored before broadcasting, so receivers can read it from
         * MediaLibrary.
         */
        override fun onAudioSessionId(audioSessionId: Int) {
            MediaLibrary.updateAudioSessionID(audioSessionId)
            sendBroadcast("ca_session_id_changed")
        }

        override fun onAudioSinkUnderrun(
            bufferSize: Int,
            bufferSizeMs: Long,
            elapsedSinceLastFeedMs: Long
        ) {
        }

        override fun onLoadError(error: IOException?) {
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            if (isLoading) {
                // A loading start arms a 200 ms timer. If no player state change or error arrives
                // within that window, the handler sets state 6 and broadcasts "ca_loading". Both
                // onPlayerStateChanged and onPlayerError cancel the timer first.
                handler.sendEmptyMessageDelayed(LOADING_ERROR_WHAT, 200)
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: r?) {
        }

        /**
         * State 7 counts as finished, so the next play() starts without calling stop().
         */
        override fun onPlayerError(error: ExoPlaybackException?) {
            removeLoadingErrorTask()
            currentState = 7
            sendBroadcast("ca_error")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            removeLoadingErrorTask()
            // The isMediaReady check keeps repeated READY events from re-running this branch.
            // seek2 clears the flag, so the first READY after a seek applies isPlayWhenReady again
            // and rebroadcasts "ca_playing" or "ca_ready".
            if (!isMediaReady && playbackState == Player.STATE_READY) {
                // 准备完毕
                isMediaReady = true
                currentDuration = exoPlayer.m()
                if (isPlayWhenReady) {
                    exoPlayer.b(true)
                    currentState = 3
                    sendBroadcast("ca_playing")
                } else {
                    exoPlayer.b(false)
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

        override fun onTimelineChanged(timeline: y?, manifest: Any?, reason: Int) {
        }

        override fun onTracksChanged(trackGroups: u?, trackSelections: com.google.android.exoplayer2.trackselection.f?) {
        }

    }
}
