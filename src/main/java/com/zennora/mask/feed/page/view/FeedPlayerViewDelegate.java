/*
 * Renders a full-screen audio player for one feed and sends its play, previous, next and seek
 * actions to the presenter. bindFeed fills in the translation text, the time labels and the seek
 * bar range from the feed's audio. The presenter then drives the screen through showPlayingView,
 * showPauseView and showPlayProgress. The seek bar works in milliseconds throughout: its maximum
 * is the audio duration, and progress values are both shown and sought as millisecond positions.
 */
package com.zennora.mask.feed.page.view;

import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.mask.comm.bean.Audio;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.page.contract.FeedPlayerContract;

public class FeedPlayerViewDelegate extends BaseToolbarView<FeedPlayerContract.Presenter> implements View.OnClickListener, FeedPlayerContract.View {
    private TextView positionView, durationView;
    private ImageView playView, preView, nextView;
    private AppCompatSeekBar progressBar;
    private AudioWaveView audioWaveView;
    private TextView translateView;
    private ImageView translateIcon;

    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    @Override
    public int getInitNavigationIcon() {
        return R.drawable.comm_toolbar_icon_close;
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_activity_player;
    }

    @Override
    public void initViews(View mRootView) {
        super.initViews(mRootView);
        setAppBarBackground(getResources().getDrawable(R.color.transparent));
        translateView = findViewById(R.id.feed_player_translate);
        translateIcon = findViewById(R.id.feed_player_translate_icon);
        progressBar = findViewById(R.id.feed_player_progress);
        positionView = findViewById(R.id.feed_player_position);
        durationView = findViewById(R.id.feed_player_duration);
        playView = findViewById(R.id.feed_player_play);
        preView = findViewById(R.id.feed_player_pre);
        nextView = findViewById(R.id.feed_player_next);
        audioWaveView = findViewById(R.id.feed_player_audiowave);
        playView.setOnClickListener(this);
        preView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags cause a seek. Progress set from showPlayProgress also fires this
                // listener and would otherwise seek back to the position just reported.
                if (fromUser) {
                    getPresenter().seekSong(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped whenever isFastClick returns true.
        if (DebouncedClickUtil.isFastClick(view))
            return;
        int i = view.getId();
        if (i == R.id.feed_player_play) {
            getPresenter().switchPlayStatus();
        } else if (i == R.id.feed_player_pre) {
            getPresenter().retreatSong();
        } else if (i == R.id.feed_player_next) {
            getPresenter().speedSong();
        }
    }

    /**
     * Converts milliseconds to minutes and zero-padded seconds, dropping partial seconds: 125300
     * ms gives 125 s and then 2:05, and 600000 ms gives 10:00.
     */
    private String formatTime(long totalMs) {
        long totalS = totalMs / 1000;
        long minutes = totalS / 60;
        long seconds = totalS % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    @Override
    public void bindFeed(FeedShipBrief feedShipBrief) {
        // When there is no text, the translation views are made INVISIBLE rather than GONE, so the
        // layout keeps their space.
        if (feedShipBrief.getAudio() != null && !TextUtils.isEmpty(feedShipBrief.getAudio().getT())) {
            translateView.setVisibility(View.VISIBLE);
            translateIcon.setVisibility(View.VISIBLE);
            String str = "       " + feedShipBrief.getAudio().getT();
            translateView.setText(str);
        } else {
            translateIcon.setVisibility(View.INVISIBLE);
            translateView.setVisibility(View.INVISIBLE);
        }
        Audio audio = feedShipBrief.getAudio();
        // Without audio, the time labels and the seek bar keep whatever they showed before.
        if (audio != null) {
            int durationMS = audio.getD();
            positionView.setText(formatTime(0));
            durationView.setText(formatTime(durationMS));
            // The maximum is in milliseconds, so a 30000 ms clip gives a bar from 0 to 30000 that
            // showPlayProgress fills directly.
            progressBar.setMax(durationMS);
        }
        FeedUtil.showPlayerWave(audioWaveView, null, PlayerState.NONE);
    }

    @Override
    public void showAudioWare(short[] data) {

    }

    @Override
    public void showPauseView() {
        // The paused state shows feed_player_playing_icon and the playing state shows
        // feed_player_pause_icon, so the button's icon is the opposite of the current state.
        playView.setImageResource(R.drawable.feed_player_playing_icon);
        FeedUtil.showPlayerWave(audioWaveView, null, PlayerState.PAUSE);
    }

    @Override
    public void showPlayingView() {
        playView.setImageResource(R.drawable.feed_player_pause_icon);
        FeedUtil.showPlayerWave(audioWaveView, null, PlayerState.PLAYING);
    }

    @Override
    public void showPlayProgress(long cursor) {
        // The cursor is a millisecond position, cast to int to match the seek bar range set in
        // bindFeed.
        progressBar.setProgress((int) cursor);
        positionView.setText(formatTime(cursor));
    }
}
