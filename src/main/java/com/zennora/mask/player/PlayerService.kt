/*
 * Connects the playback controller to a media session and to two broadcast receivers, and serves
 * MediaLibrary's playlist to media browser clients. Local "ca_*" broadcasts from the core set the
 * session's metadata and playback state and move on after a completed item. Session callbacks and
 * the context-wide command receiver send the user's and the system's requests back to the
 * controller. The flags pausedByUnplug and pausedByFocusLoss are set by pauseFor only while
 * playing, and cleared when the matching plug or focus gain arrives. onCreate has to configure
 * PlayerConfig and build the controller and the session before it registers the receivers, because
 * both receivers use the controller and the session.
 */
package com.zennora.mask.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserServiceCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.zennora.mask.player.bean.MediaItem
import com.zennora.mask.player.config.PlayerConfig
import com.zennora.mask.player.controller.PlayerController
import com.zennora.mask.player.util.MediaLibrary
import com.zennora.mask.player.util.MediaUtil

import java.io.File

/**
 * The audio service: plays MediaLibrary's items with [PlayerController] (ExoCore) and shows the core's "ca_*" states
 * on its MediaSessionCompat (10 = completed). Session commands: play, pause, stop, seekTo, next, previous and the
 * custom "c1" (int "a2" = index to play). Broadcasts: "na1" pause, "na2" play (float player), "aqf" end of the list.
 * Media keys, headset unplug/plug and audio focus are handled as PlayerConfig's switches say.
 */
class PlayerService : MediaBrowserServiceCompat() {

    /**
     * Set in onCreate before either receiver is registered, since coreReceiver writes to it on
     * every broadcast.
     */
    private lateinit var session: MediaSessionCompat
    private lateinit var controller: PlayerController

    /**
     * Registered on LocalBroadcastManager for CORE_ACTIONS only. Every broadcast republishes the
     * state and position read from the controller, not the values stored in the item.
     */
    private val coreReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // May be absent. The state's extras then carry a null media id.
            val item = intent.getParcelableExtra<MediaItem>("pa_media_item")
            // Only a start that carries an item changes the metadata and asks for long-term music
            // focus. focusListener is the same object that onDestroy abandons.
            if (intent.action == "ca_start" && item != null) {
                session.setMetadata(item.getMediaMetadata())
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
            // Speed 1f and the same ACTIONS in every state, so clients always see the same
            // transport controls.
            session.setPlaybackState(
                PlaybackStateCompat.Builder().setActions(ACTIONS)
                    .setState(controller.currentState(), controller.currentPosition(), 1f)
                    .setExtras(Bundle().apply { putString(MediaServiceConnector.EXTRA_MEDIA_ID, item?.id) }).build()
            )
            // A finished item moves on through the playlist ("aqf" past its end, unless PlayerConfig loops).
            if (intent.action == "ca_completed") {
                // The Boolean that next() returns is not used here.
                controller.next()
            }
        }
    }

    /**
     * Registered with the context, not LocalBroadcastManager, so the system's noisy and
     * headset-plug broadcasts reach it as well as "na1", "na2" and "aqf". "aqf" stops the whole
     * service.
     */
    private val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "na1" -> controller.pause()
                "na2" -> play()
                // Marks the unplug only if something was playing. A user's earlier pause is
                // therefore never undone by a later plug.
                AudioManager.ACTION_AUDIO_BECOMING_NOISY -> pauseFor { pausedByUnplug = true }
                // The "state" extra is 1 when a headset is plugged in. A missing extra counts as
                // 0, so it is ignored. This action is sticky and arrives at registration, but the
                // flag is still false then.
                Intent.ACTION_HEADSET_PLUG -> if (intent.getIntExtra("state", 0) == 1 && pausedByUnplug) {
                    // Cleared even when PlayerConfig forbids resuming, so a later plug will not
                    // resume either.
                    pausedByUnplug = false
                    if (PlayerConfig.isResumeAudioWhenPlugin) controller.resume()
                }
                "aqf" -> stopSelf()
            }
        }
    }

    /**
     * Assigned in onCreate before any focus request can happen.
     */
    private lateinit var audioManager: AudioManager
    private var pausedByUnplug = false
    private var pausedByFocusLoss = false

    /** Audio focus as PlayerConfig says: a short loss pauses (or lowers the volume), its end resumes. */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        when (change) {
            // A permanent loss pauses without marking, so a later gain does not resume.
            AudioManager.AUDIOFOCUS_LOSS -> controller.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pauseFor { pausedByFocusLoss = true }
            // For a duck, the volume drops to 0.2 instead of pausing when PlayerConfig allows it.
            // Otherwise this is treated like a transient loss.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                if (PlayerConfig.autoAdjustVolumeWhenTemperatelyLoss) controller.setVolume(0.2f)
                else pauseFor { pausedByFocusLoss = true }
            // The volume goes back to 1f after a duck or a pause.
            AudioManager.AUDIOFOCUS_GAIN -> {
                controller.setVolume(1f)
                if (pausedByFocusLoss && PlayerConfig.isResumeAudioGainFocus_ByTemperatelyLoss) controller.resume()
                // Reset whether or not the item was resumed, so only the next transient loss can
                // arm a resume.
                pausedByFocusLoss = false
            }
        }
    }

    /** Pauses a playing item and notes why, so the cause's end can resume it. */
    private fun pauseFor(mark: () -> Unit) {
        // mark runs before pause, and only in STATE_PLAYING. In any other state neither the flag
        // nor the player changes.
        if (controller.currentState() == PlaybackStateCompat.STATE_PLAYING) {
            mark()
            controller.pause()
        }
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() = play()

        override fun onPause() = controller.pause()

        override fun onStop() = controller.stop()

        override fun onSeekTo(pos: Long) = controller.seek2(pos)

        override fun onSkipToNext() {
            controller.next()
        }

        override fun onSkipToPrevious() {
            controller.previous()
        }

        // Headset and media keys reach the session only while PlayerConfig listens to them.
        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean =
            PlayerConfig.isListenMediaButton && super.onMediaButtonEvent(mediaButtonEvent)

        override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
            if (command == MediaUtil.COMMAND_PLAY_INDEX) {
                // A missing extras Bundle or a missing index key both pass -1. The ResultReceiver
                // gets no reply.
                controller.play(extras?.getInt(MediaUtil.ARG_INDEX, -1) ?: -1)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before PlayerConfig.config and PlayerController are used, which come next.
        PlayerConfig.appContext = applicationContext
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The cache folder is "audio" under the external cache when there is one, and under the
        // internal cache otherwise.
        PlayerConfig.config(File(externalCacheDir ?: cacheDir, "audio").path)
        controller = PlayerController(applicationContext)
        session = MediaSessionCompat(this, "PlayerService")
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        session.setCallback(sessionCallback)
        session.isActive = true
        // Gives browser clients the session to connect to. It must be set before onGetRoot results
        // are used.
        sessionToken = session.sessionToken
        val coreActions = IntentFilter()
        for (action in CORE_ACTIONS) coreActions.addAction(action)
        LocalBroadcastManager.getInstance(this).registerReceiver(coreReceiver, coreActions)
        val commands = IntentFilter("na1")
        commands.addAction("na2")
        commands.addAction("aqf")
        commands.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        commands.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(commandReceiver, commands)
    }

    /**
     * Both receivers are removed before the controller is released, so the release cannot feed
     * back into a session that is being torn down. false is passed as sendBroadcast.
     */
    override fun onDestroy() {
        unregisterReceiver(commandReceiver)
        audioManager.abandonAudioFocus(focusListener)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(coreReceiver)
        controller.release(false)
        session.release()
        super.onDestroy()
    }

    /** Paused or completed: go on (from the start when completed); nothing loaded: the item at the using index. */
    private fun play() {
        // Example: state 10 (completed) or paused leads to resume(). None, stopped or error plays
        // getCurrentIndex() afresh. Playing, buffering and any other state do nothing.
        when (controller.currentState()) {
            PlaybackStateCompat.STATE_PAUSED, 10 -> controller.resume()
            PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_ERROR ->
                controller.play(controller.getCurrentIndex())
        }
    }

    /**
     * Every caller gets the same root, ROOT_ID, whatever its package, uid or hints.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT_ID, null)

    /**
     * parentId is not read. Each call sends all of mainLibrary at once, as playable items
     * described by their metadata.
     */
    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(MediaLibrary.mainLibrary.map {
            MediaBrowserCompat.MediaItem(it.getMediaMetadata().description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        })
    }

    companion object {
        private const val ROOT_ID = "using_library"
        /**
         * A bitmask of the transport actions put into every playback state.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        /**
         * The only actions coreReceiver is registered for. A new core broadcast needs an entry
         * here.
         */
        private val CORE_ACTIONS = arrayOf(
            "ca_start", "ca_ready", "ca_playing", "ca_pause", "ca_loading", "ca_stopped",
            "ca_completed", "ca_error", "ca_release", "ca_session_id_changed"
        )
    }
}
