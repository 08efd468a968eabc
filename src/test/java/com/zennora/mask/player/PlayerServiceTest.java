package com.zennora.mask.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.app.AppStart;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.busbean.PlayEvent;
import com.zennora.mask.comm.model.IFeedPlayModel;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.player.bean.MediaItem;
import com.zennora.mask.player.util.MediaUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A feed's MP3, served by the stand-in backend over loopback, plays from a BasePlayActivity screen through MediaUtil →
 * MediaServiceConnector → PlayerService → ExoCore to completed, with pause (the float player's button), resume, a
 * short audio focus loss and seek on the way; the app-wide play state (/feed/model/play) drives the float player and
 * posts PlayEvents. The device's part (MP3 decoder, media session service, binds) is the start command's (AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private final List<Long> playingAt = new ArrayList<>();
    private final List<PlayerState> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.get(); // the play analytics go to the stand-in too
        ARouter.getInstance().navigation(RetrofitManager.class).init(RuntimeEnvironment.getApplication());
        AppStart.prepareDevice();
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 1f));
    }

    /** A screen on BasePlayActivity whose view carries the float player. */
    public static class PlayScreen extends BasePlayActivity<PlayView> {
        final List<String> calls = new ArrayList<>();
        boolean connected;

        @Override protected PlayView createView() { return new PlayView(); }
        @Override public void onMediaServiceConnected() { connected = true; }
        @Override public void onMediaLoading(String mediaId) { }
        @Override public void onMediaPlaying(String mediaId) { add("playing " + mediaId); }
        @Override public void onMediaPause(String mediaId) { add("paused " + mediaId); }
        @Override public void onMediaStop(String mediaId) { add("stopped " + mediaId); }
        @Override public void onMediaCompleted(String mediaId) { add("completed " + mediaId); }
        @Override public void onPlayerError(String error) { add("error " + error); }

        private void add(String call) {
            if (calls.isEmpty() || !calls.get(calls.size() - 1).equals(call)) calls.add(call);
        }

        String last() {
            return calls.isEmpty() ? "" : calls.get(calls.size() - 1);
        }
    }

    public static class PlayView extends BaseFloatPlayerView<IPresenterDelegate> {
        @Override protected int getLayoutId() { return 0; }
        @Override public View getCustomRootView() { return new FrameLayout(getActivity()); }
        @Override protected FloatPlayer getFloatPlayer() { return ARouter.getInstance().navigation(IFeedPlayModel.class); }
    }

    @Test
    public void feedAudioPlaysPausesSeeksAndCompletesThroughTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RxBus.getDefault().register(PlayEvent.class, e -> events.add(e.getState()));
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                playingAt.add(((MediaItem) intent.getParcelableExtra("pa_media_item")).getPosition());
            }
        }, new IntentFilter("ca_playing"));
        // host: animations off, as a device can set them (the float player's endless turn would run the looper's clock on)
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        PlayScreen screen = Robolectric.buildActivity(PlayScreen.class).setup().get();
        idleUntil(() -> screen.connected);

        // the stand-in backend's first feed of the list, whose silent MP3 is 3 s or longer
        JSONObject feed = StandInServer.call("feeds", null).getJSONArray("items").getJSONObject(0);
        JSONObject user = feed.getJSONObject("user");
        String uid = feed.getString("uid");
        MediaItem item = MediaUtil.createMediaItem(uid, feed.getJSONObject("audio").getString("u"),
                user.getString("nickname"), user.getString("avatar"), "feed", feed.getJSONObject("audio").getLongValue("d"));
        screen.startPlayer(item, true);
        idleUntil(() -> screen.last().equals("playing " + uid));
        assertEquals(PlayerState.PLAYING, screen.getPlayerState(uid));
        assertTrue(screen.getViewDelegate().isShowFloat());

        screen.findViewById(R.id.float_player_btn).performClick(); // the float player's pause button
        idleUntil(() -> screen.last().equals("paused " + uid));
        screen.play(uid);
        idleUntil(() -> screen.last().equals("playing " + uid));
        // another app takes the audio focus for a moment: paused, then resumed (PlayerConfig's default)
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idleUntil(() -> screen.last().equals("paused " + uid));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleUntil(() -> screen.last().equals("playing " + uid));
        long before = screen.getPlayingPosition();
        int seen = playingAt.size();
        screen.seekTo(2000); // relative: the core is READY again ("ca_playing") 2 s further on
        idleUntil(() -> playingAt.size() > seen);
        assertTrue(playingAt.toString(), playingAt.get(seen) >= before + 2000);
        idleUntil(() -> screen.last().equals("completed " + uid));

        assertEquals(Arrays.asList("playing " + uid, "paused " + uid, "playing " + uid, "paused " + uid,
                "playing " + uid, "completed " + uid), screen.calls);
        // the float player shows the author's initial and the play button again; screens got PlayEvents
        assertEquals(user.getString("nickname").substring(0, 1),
                ((TextView) screen.findViewById(R.id.float_player_nick)).getText().toString());
        assertEquals(R.drawable.comm_float_player_play, shadowOf(((ImageView) screen.findViewById(
                R.id.float_player_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(PlayerState.COMPLETED, events.get(events.size() - 1));
        assertTrue(events.containsAll(Arrays.asList(PlayerState.PLAYING, PlayerState.PAUSE)));
    }

    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10); // the player's own threads keep up with the looper's clock
        }
    }
}
