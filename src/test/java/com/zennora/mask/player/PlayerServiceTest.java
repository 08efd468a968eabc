package com.zennora.mask.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.service.media.MediaBrowserService;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.player.bean.MediaItem;
import com.zennora.mask.player.util.MediaUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

/**
 * A feed's MP3, served by the stand-in backend over loopback, plays through MediaUtil → MediaServiceConnector →
 * PlayerService → ExoCore to completed, with pause, resume and seek on the way. Host set-up: an "audio/mpeg" decoder for Robolectric's MediaCodec shadows (it outputs silence), and the
 * in-process part of the system's media session service (controller → session callback), which Robolectric lacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerServiceTest.HostSession.class, PlayerServiceTest.HostController.class,
        PlayerServiceTest.HostTransportControls.class})
public class PlayerServiceTest {

    private static final String MP3_DECODER = "host.mp3.decoder";
    private static final int PCM_FRAME_BYTES = 1152 * 2;

    private StandInBackend backend;
    private final List<Integer> states = new ArrayList<>();
    private final List<String> stateIds = new ArrayList<>();
    private final List<Long> playingAt = new ArrayList<>();
    private MediaServiceConnector connector;

    @Before
    public void setUp() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 48000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MP3_DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build()).build());
        ShadowMediaCodec.CodecConfig silence = new ShadowMediaCodec.CodecConfig(8192, PCM_FRAME_BYTES,
                (in, out) -> out.put(new byte[in.hasRemaining() ? PCM_FRAME_BYTES : 0]));
        ShadowMediaCodec.addDecoder(MP3_DECODER, silence);
        ShadowMediaCodec.addDecoder("audio/mpeg", silence);

        backend = StandInBackend.start();

        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void feedAudioPlaysPausesSeeksAndCompletesThroughTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        connector = new MediaServiceConnector(context, new Recorder());
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                playingAt.add(((MediaItem) intent.getParcelableExtra("pa_media_item")).getPosition());
            }
        }, new IntentFilter("ca_playing"));
        connector.connect();
        idleUntil(connector::isServiceConnected);

        // the stand-in backend's first feed of the list, whose silent MP3 is 3 s or longer
        JSONObject feed = JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "v1/feeds")
                .build()).execute().body().string()).getJSONObject("data").getJSONArray("items").getJSONObject(0);
        JSONObject user = feed.getJSONObject("user");
        MediaItem item = MediaUtil.createMediaItem(feed.getString("uid"), feed.getJSONObject("audio").getString("u"),
                user.getString("nickname"), user.getString("avatar"), "feed", feed.getJSONObject("audio").getLongValue("d"));
        MediaUtil.play(item, connector);
        idleUntil(() -> lastState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(feed.getString("uid"), connector.getMediaId());

        context.sendBroadcast(new Intent("na1")); // the float player's pause
        idleUntil(() -> lastState() == PlaybackStateCompat.STATE_PAUSED);
        MediaUtil.play(connector);
        idleUntil(() -> lastState() == PlaybackStateCompat.STATE_PLAYING);
        // another app takes the audio focus for a moment: paused, then resumed (PlayerConfig's default)
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleUntil(() -> lastState() == PlaybackStateCompat.STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleUntil(() -> lastState() == PlaybackStateCompat.STATE_PLAYING);
        long before = connector.getPlayingPosition();
        int seen = playingAt.size();
        MediaUtil.seekTo(connector, 2000); // relative: the core is READY again ("ca_playing") 2 s further on
        idleUntil(() -> playingAt.size() > seen);
        assertTrue(playingAt.toString(), playingAt.get(seen) >= before + 2000);
        idleUntil(() -> lastState() == 10);

        // start (connecting), playing, paused, playing, paused, playing, completed (10); loading (6) shows when slow
        List<Integer> shown = new ArrayList<>();
        for (int state : states) {
            if (state != 6 && (shown.isEmpty() || shown.get(shown.size() - 1) != state)) shown.add(state);
        }
        assertEquals(Arrays.asList(8, 3, 2, 3, 2, 3, 10), shown);
        assertEquals(Collections.singleton(feed.getString("uid")), new HashSet<>(stateIds));
    }

    private int lastState() {
        return states.isEmpty() ? -1 : states.get(states.size() - 1);
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; states " + states, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10); // the player's own threads keep up with the looper's clock
        }
    }

    private class Recorder implements MediaServiceConnector.Callbacks {
        @Override public void onServiceConnected() { }
        @Override public void onServiceDisconnected() { }
        @Override public void onServiceConnectionError() { }
        @Override public void onMediaChanged(MediaItem mediaInfo) { }
        @Override public void onMediaStateChanged(PlaybackStateCompat state, String mediaId) {
            states.add(state.getState());
            stateIds.add(mediaId);
        }
        @Override public void onGotUsingLibraryData(List<MediaBrowserCompat.MediaItem> mediaInfoList) { }
        @Override public void onGetUsingLibraryDataError() { }
    }

    /** The system's session record, in process: keeps the session's callback, handler and metadata. */
    @Implements(value = MediaSession.class)
    public static class HostSession {
        static HostSession current;
        @RealObject MediaSession realSession;
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;
        MediaSession.Token token;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            __constructor__(context, tag, null);
        }

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle info) {
            current = this;
            token = ReflectionHelpers.callConstructor(MediaSession.Token.class,
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(android.media.session.ISessionController.class, null));
        }

        @Implementation
        protected MediaSession.Token getSessionToken() {
            return token;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
        }

        @Implementation protected void setPlaybackState(android.media.session.PlaybackState state) { }
        @Implementation protected void setFlags(int flags) { }
        @Implementation protected void setActive(boolean active) { }
        @Implementation protected void setMediaButtonReceiver(android.app.PendingIntent mbr) { }
        @Implementation protected void release() { }

        static void post(java.util.function.Consumer<MediaSession.Callback> call) {
            current.handler.post(() -> call.accept(current.callback));
        }
    }

    /** A controller of the one session in process. */
    @Implements(value = MediaController.class)
    public static class HostController {
        @RealObject MediaController realController;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
        }

        @Implementation
        protected MediaController.TransportControls getTransportControls() {
            return ReflectionHelpers.callConstructor(MediaController.TransportControls.class,
                    ReflectionHelpers.ClassParameter.from(MediaController.class, realController));
        }

        @Implementation protected void registerCallback(MediaController.Callback callback, Handler handler) { }
        @Implementation protected void unregisterCallback(MediaController.Callback callback) { }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            HostSession.post(c -> c.onCommand(command, args, cb));
        }

        @Implementation
        protected MediaMetadata getMetadata() {
            return HostSession.current.metadata;
        }
    }

    @Implements(value = MediaController.TransportControls.class)
    public static class HostTransportControls {
        @Implementation protected void play() { HostSession.post(MediaSession.Callback::onPlay); }
        @Implementation protected void pause() { HostSession.post(MediaSession.Callback::onPause); }
        @Implementation protected void stop() { HostSession.post(MediaSession.Callback::onStop); }
        @Implementation protected void seekTo(long pos) { HostSession.post(c -> c.onSeekTo(pos)); }
    }
}
