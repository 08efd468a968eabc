/*
 * The view side of the clip confirm screen. It implements AudioConfirmPresenter and sends clicks
 * and seeks to getPresenter(), which is the AudioConfirmCallback. The seek bar works in
 * milliseconds: setWaves sets its max to the duration, setProgress moves it, and a seek is sent
 * only when the touch is released. The duration field, set in setWaves, is the total shown in the
 * time label by every setProgress.
 */
package com.zennora.mask.publish.page.view;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.AudioConfirmContract;

import java.util.List;

/**
 * Confirm screen of a recorded clip: its waveform from the recorded volumes, play/stop, a seek bar
 * over the clip, the text to publish with it; the right toolbar button publishes.
 */
public class PublishAudioConfirmView extends PublishBaseViewDelegate<AudioConfirmContract.AudioConfirmCallback>
        implements AudioConfirmContract.AudioConfirmPresenter {

    EditText contentView;
    AudioWaveView waveView;
    TextView playView;
    SeekBar seekBar;
    TextView timeView;
    /**
     * Milliseconds. It stays 0 until setWaves, so a setProgress called before that shows a total
     * of 0 s.
     */
    long duration;

    @Override
    public int getLayoutId() {
        return R.layout.publish_activity_audio_confirm;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        contentView = findViewById(R.id.publish_confirm_edit);
        waveView = findViewById(R.id.publish_confirm_wave);
        playView = findViewById(R.id.publish_confirm_play);
        playView.setOnClickListener(this);
        timeView = findViewById(R.id.publish_confirm_time);
        seekBar = findViewById(R.id.publish_confirm_seek);
        // Progress changes while dragging are ignored. Only the release at onStopTrackingTouch
        // seeks.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                getPresenter().seekTo(bar.getProgress());
            }
        });
        // The button gets its play label before onViewReady, which may lead the other side to call
        // setWaves, bindFeed or showPlaying.
        showPaused();
        getPresenter().onViewReady();
    }

    @Override
    protected void onChangeClick() {
        getPresenter().chooseCave();
    }

    @Override
    protected void onPublishClick() {
        getPresenter().publish();
    }

    @Override
    public void onClick(View v) {
        if (v == playView) {
            getPresenter().togglePlay();
        }
    }

    @Override
    public void bindFeed(FeedBrief feed) {
        caveViewHolder.bind(feed);
    }

    /**
     * Each bar shows the loudest volume of its share of the recording, relative to the loudest of
     * all.
     */
    @Override
    public void setWaves(long duration, List<Float> waves) {
        this.duration = duration;
        // The (int) cast keeps durations up to Integer.MAX_VALUE ms.
        seekBar.setMax((int) duration);
        int count = waveView.getCount();
        // With no volumes, or a view with no bars, the wave shows its default buffer instead.
        if (waves.isEmpty() || count <= 0) {
            waveView.frame().defaultBuffer(false).start();
        } else {
            int[] buffer = new int[count];
            // Starts at 1, so the reference passed to setBuffer is at least 1 even when every
            // volume is 0.
            float max = 1;
            for (int i = 0; i < waves.size(); i++) {
                // Example: with 10 volumes and 4 bars, i 0 to 2 go to bar 0, i 3 to 4 to bar 1, i
                // 5 to 7 to bar 2, and i 8 to 9 to bar 3. The long product cannot overflow, and i
                // < size keeps the bar below count. With fewer volumes than bars, some bars stay
                // 0.
                int bar = (int) ((long) i * count / waves.size());
                // intValue drops the fraction, so 0.9 counts as 0 for the bar but still raises
                // max.
                buffer[bar] = Math.max(buffer[bar], waves.get(i).intValue());
                max = Math.max(max, waves.get(i));
            }
            waveView.frame().setBuffer(buffer, (int) max, false).start();
        }
        // Each new clip starts at position 0 and shows its new total.
        setProgress(0);
    }

    @Override
    public String getContent() {
        return contentView.getText().toString();
    }

    @Override
    public void setProgress(long position) {
        seekBar.setProgress((int) position);
        // Integer division into whole seconds. For example, position 1999 and duration 15500 show
        // 1 and 15.
        timeView.setText(getResources().getString(R.string.record_time, position / 1000, duration / 1000));
    }

    @Override
    public void showPlaying() {
        playView.setText(getResources().getString(R.string.publish_audio_stop));
    }

    @Override
    public void showPaused() {
        playView.setText(getResources().getString(R.string.publish_audio_play));
    }
}
