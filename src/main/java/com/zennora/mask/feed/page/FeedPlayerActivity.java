/*
 * Plays the audio of one feed on a full-screen page reached by the "/feed/player" route. The feed
 * is injected from the intent, and the page closes if it is missing. Media callbacks for other
 * media uids are ignored. Playing starts a handler loop that reposts itself every
 * PLAYER_PROGRESS_TIME and pushes a clamped position to the view, while pause, stop, completion
 * and error remove it. Seek controls clamp the target to the audio duration and convert it into a
 * relative offset.
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.page.contract.FeedPlayerContract;
import com.zennora.mask.feed.page.view.FeedPlayerViewDelegate;

@Route(path = "/feed/player")
public class FeedPlayerActivity extends BasePlayActivity<FeedPlayerContract.View>
        implements FeedPlayerContract.Presenter {

    /**
     * Jump size used by retreatSong and speedSong, added to or subtracted from getPlayingPosition.
     */
    private static final int PLAYER_SEED_TIME = 5000;
    private static final int PLAYER_PROGRESS_TIME = 15;
    private static final int PLAYER_PROGRESS_WHAT = 100;

    @Autowired(name = "feed")
    public FeedShipBrief feed;
    private InnerHandler handler = new InnerHandler();

    @Override
    public String getPageKey() {
        return "feed_player";
    }

    @Override
    protected FeedPlayerContract.View createView() {
        return new FeedPlayerViewDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before feed is read. The null check below ends the page when the
        // "feed" extra was absent.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        if (feed == null) {
            finish();
            return;
        }
        // The handler gets the activity only after feed is known to be non-null, so the progress
        // loop never polls without a feed.
        handler.setActivity(this);
        getViewDelegate().bindFeed(feed);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.setActivity(null);
        handler.removeMessages(PLAYER_PROGRESS_WHAT);
    }

    @Override
    public void onMediaServiceConnected() {
    }

    @Override
    public void onMediaLoading(String mediaUid) {
    }

    @Override
    public void onMediaPause(String mediaUid) {
        if (!FeedUtil.getMediaUid(feed).equals(mediaUid))
            return;
        getViewDelegate().showPauseView();
        handler.removeMessages(PLAYER_PROGRESS_WHAT);
    }

    @Override
    public void onMediaStop(String mediaUid) {
        if (!FeedUtil.getMediaUid(feed).equals(mediaUid))
            return;
        getViewDelegate().showPauseView();
        // After a stop, the progress shows the full duration taken from the audio's getD.
        getViewDelegate().showPlayProgress(feed.getAudio().getD());
        handler.removeMessages(PLAYER_PROGRESS_WHAT);
    }

    @Override
    public void onMediaPlaying(String mediaUid) {
        if (!FeedUtil.getMediaUid(feed).equals(mediaUid))
            return;
        getViewDelegate().showPlayingView();
        // Starts the progress loop. Each handled message schedules the next one.
        handler.sendEmptyMessage(PLAYER_PROGRESS_WHAT);
    }

    @Override
    public void onMediaCompleted(String mediaUid) {
        onMediaStop(mediaUid);
    }

    @Override
    public void onPlayerError(String mediaUid) {
        onMediaStop(mediaUid);
    }

    @Override
    public void pauseSong() {
        pause(FeedUtil.getMediaUid(feed));
    }

    @Override
    public void playSong() {
        startPlayer(FeedUtil.obtainMediaItem(feed), true);
    }

    @Override
    public void switchPlayStatus() {
        if (isPlaying()) {
            pause(FeedUtil.getMediaUid(feed));
        } else {
            startPlayer(FeedUtil.obtainMediaItem(feed), true);
        }
    }

    @Override
    public void retreatSong() {
        // Example: at position 3000, the target is -2000, and seekSong clamps it to 0.
        seekSong((int) (getPlayingPosition() - PLAYER_SEED_TIME));
    }

    @Override
    public void seekSong(int time) {
        // Seeking happens only while loading or playing. Otherwise the request is dropped.
        if (isPlaying()) {
            if (time < 0) {
                time = 0;
            }
            if (time > feed.getAudio().getD()) {
                time = (int) feed.getAudio().getD();
            }
            // seekTo takes an offset relative to the current position
            seekTo((int) (time - getPlayingPosition()));
        }
    }

    @Override
    public void speedSong() {
        seekSong((int) (getPlayingPosition() + PLAYER_SEED_TIME));
    }

    /**
     * LOADING counts as playing, so the toggle pauses a track that is still buffering instead of
     * starting it again.
     */
    private boolean isPlaying() {
        PlayerState state = getPlayerState(FeedUtil.getMediaUid(feed));
        return state == PlayerState.LOADING || state == PlayerState.PLAYING;
    }

    private void updatePlayerProgress() {
        if (isPlaying()) {
            long playingPosition = getPlayingPosition();
            // The position is clamped to [0, duration] before it is shown, so the bar never
            // overshoots.
            if (playingPosition > feed.getAudio().getD()) {
                playingPosition = feed.getAudio().getD();
            }
            if (playingPosition < 0) {
                playingPosition = 0;
            }
            getViewDelegate().showPlayProgress(playingPosition);
        }
    }

    /**
     * Static, so it keeps no implicit reference to the activity. The activity is set after a valid
     * feed and cleared in onDestroy, and a message that arrives after that is dropped.
     */
    static class InnerHandler extends Handler {

        FeedPlayerActivity activity;

        private InnerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null)
                return;
            if (msg.what == PLAYER_PROGRESS_WHAT) {
                activity.updatePlayerProgress();
                // Reschedules itself, so the loop runs until removeMessages is called or the
                // activity is detached.
                activity.handler.sendEmptyMessageDelayed(PLAYER_PROGRESS_WHAT, PLAYER_PROGRESS_TIME);
            }
        }


        void setActivity(FeedPlayerActivity activity) {
            this.activity = activity;
        }
    }
}
