/*
 * Drives the audio-recording publish screen from presenter callbacks. Taps on the record button
 * call pause or resume depending on the presenter's isRecording state. The presenter's onRecord*
 * calls update the time text, progress bar, wave view, delete button and a pulsing light. Publish,
 * cave selection and the toolbar come from PublishBaseViewDelegate, and this class forwards those
 * events to the presenter.
 */
package com.zennora.mask.publish.page.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.widget.RecordProgressView;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.PublishAudioContract;
import com.zennora.mask.publish.config.PublishConfig;

public class PublishAudioViewDelegate extends PublishBaseViewDelegate<PublishAudioContract.Presenter>
        implements View.OnClickListener, PublishAudioContract.View {

    TextView timeView;
    ImageView deleteView;

    TextView recordView;

    AudioWaveView waveView;
    RecordProgressView progressView;
    ImageView lightView;
    ObjectAnimator lightAnim;

    @Override
    public int getLayoutId() {
        return R.layout.publish_activity_audio;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        timeView = findViewById(R.id.publish_audio_time);
        deleteView = findViewById(R.id.publish_audio_delete);
        deleteView.setOnClickListener(this);
        recordView = findViewById(R.id.publish_audio_record);
        waveView = findViewById(R.id.publish_audio_wave);
        progressView = findViewById(R.id.publish_audio_progress);
        lightView = findViewById(R.id.publish_audio_light);

        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter().isRecording()) {
                    getPresenter().pause();
                } else {
                    getPresenter().resume();
                }
            }
        });
        // A long press toggles recording just like a tap. Returning true consumes the long press,
        // so no tap follows it.
        recordView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getPresenter().isRecording()) {
                    getPresenter().pause();
                } else {
                    getPresenter().resume();
                }
                return true;
            }
        });

        // The progress bar's full length is set to PublishConfig.RECORD_MAX_DURATION.
        progressView.setTotalDuration(PublishConfig.RECORD_MAX_DURATION);

        // Delete starts hidden because there is nothing recorded yet.
        deleteView.setVisibility(View.INVISIBLE);

        // The wave view's shake animation starts 200 ms after setup.
        waveView.postDelayed(() -> waveView.shake().start(), 200);
        timeView.setText(getResources().getString(R.string.record_time, 0, 60L));

        // The light starts fully transparent and only pulses while recording.
        lightView.setImageAlpha(0);

    }

    @Override
    protected void onChangeClick() {
        getPresenter().selectCave();
    }

    @Override
    protected void onPublishClick() {
        getPresenter().postFeed(null);
    }

    @Override
    public void bindFeed(FeedBrief feed) {
        caveViewHolder.bind(feed);
    }

    @Override
    public void onClick(View v) {
        if (DebouncedClickUtil.isFastClick(v)) {
            return;
        }

        if (v == deleteView) {
            getPresenter().delete();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress bar and cancels any running light animator when the view is
        // destroyed.
        progressView.stop();
        if (lightAnim != null) {
            lightAnim.cancel();
        }
    }

    @Override
    public void onRecordPause() {
        recordView.setText(getResources().getString(R.string.record_click_start));
        progressView.stop();
        deleteView.setVisibility(View.VISIBLE);

        // The previous animator is cancelled first so that two animators never drive imageAlpha at
        // once.
        if (lightAnim != null) {
            lightAnim.cancel();
        }
        // Fades the light from its current alpha to 0 over 600 ms, so a pause in mid-pulse fades
        // out smoothly.
        lightAnim = ObjectAnimator.ofInt(lightView, "imageAlpha", lightView.getImageAlpha(), 0);
        lightAnim.setDuration(600);
        lightAnim.setInterpolator(new DecelerateInterpolator());
        lightAnim.start();
        waveView.stop();
    }

    @Override
    public void onRecordResume() {
        recordView.setText(getResources().getString(R.string.record_click_finish));
        progressView.start();
        deleteView.setVisibility(View.INVISIBLE);

        if (lightAnim != null) {
            lightAnim.cancel();
        }
        lightAnim = ObjectAnimator.ofInt(lightView, "imageAlpha", 0 , 255);
        lightAnim.setDuration(600);
        lightAnim.setInterpolator(new DecelerateInterpolator());
        // Loops forever, reversing each cycle, so the light pulses 0 to 255 to 0 until a pause or
        // reset cancels it.
        lightAnim.setRepeatCount(ValueAnimator.INFINITE);
        lightAnim.setRepeatMode(ValueAnimator.REVERSE);
        lightAnim.start();
    }

    @Override
    public void onRecordReset() {
        onRecordDuration(0);
        progressView.reset();
        waveView.stop();
    }

    @Override
    public void onRecordDelete() {
        progressView.delete();
    }

    @Override
    public void onRecordDuration(long duration) {
        // Converts milliseconds to whole seconds by integer division, e.g. 12345 becomes 12.
        timeView.setText(getResources().getString(R.string.record_time, duration / 1000, 60L));
        // A duration of zero or less hides delete, since there is nothing to remove.
        if (duration <= 0) {
            deleteView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRecordFinished(long duration) {
        progressView.finish(duration);
        timeView.setText(getResources().getString(R.string.record_time, duration / 1000, 60L));
        // onRecordPause shows the delete button, so it is hidden again afterwards; this order must
        // stay.
        onRecordPause();
        deleteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecordBuffer(short[] data, int count) {
        waveView.transform().setBuffer(data, count, 6500).start();
    }

    @Override
    public void onRecordVolume(float volume) {
    }

}
