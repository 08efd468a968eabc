/*
 * The view side of the segment recording screen. It asks the presenter whether it is recording
 * before each tap on the record button, and the presenter reports states back through
 * showRecording, showPaused, showStopped, reset and removeSegment. The time label is refreshed by
 * pulling getRecordDuration in updateDuration, not by being pushed a value. The delete button is
 * visible only after showPaused. showRecording, showStopped and reset hide it. The light's alpha
 * follows each volume from addVolume and goes dark on every pause.
 */
package com.zennora.mask.publish.page.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.widget.RecordProgressView;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.AudioRecordContract;
import com.zennora.mask.publish.config.PublishConfig;

/**
 * Segment recording screen (60 s at most): the record button starts and pauses, the delete button
 * drops the last segment while paused, the right toolbar button goes on to the confirm screen. The
 * light follows the recorded volume.
 */
public class PublishAudioRecordView extends PublishBaseViewDelegate<AudioRecordContract.AudioRecordCallback>
        implements AudioRecordContract.AudioRecordView {

    TextView timeView;
    ImageView deleteView;
    TextView recordView;
    RecordProgressView progressView;
    ImageView lightView;

    @Override
    public int getLayoutId() {
        return R.layout.publish_activity_audio;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        setRightButtonTitle(getResources().getString(R.string.publish_next));

        timeView = findViewById(R.id.publish_audio_time);
        deleteView = findViewById(R.id.publish_audio_delete);
        deleteView.setOnClickListener(this);
        recordView = findViewById(R.id.publish_audio_record);
        progressView = findViewById(R.id.publish_audio_progress);
        lightView = findViewById(R.id.publish_audio_light);
        // A separate listener, so the fast-click filter in onClick does not apply to the record
        // button.
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPresenter().isRecording()) {
                    getPresenter().pauseRecord();
                } else {
                    getPresenter().startRecord();
                }
            }
        });

        // The progress bar's full length is PublishConfig.RECORD_MAX_DURATION.
        progressView.setTotalDuration(PublishConfig.RECORD_MAX_DURATION);
        // Nothing to delete and no light before the first segment.
        deleteView.setVisibility(View.INVISIBLE);
        lightView.setImageAlpha(0);
        updateDuration();
    }

    @Override
    protected void onChangeClick() {
        getPresenter().selectCave();
    }

    @Override
    protected void onPublishClick() {
        getPresenter().completeRecord();
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped before the delete reaches the presenter.
        if (DebouncedClickUtil.isFastClick(v)) {
            return;
        }
        if (v == deleteView) {
            getPresenter().deleteSegment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressView.stop();
    }

    @Override
    public void bindFeed(FeedBrief feed) {
        caveViewHolder.bind(feed);
    }

    @Override
    public void updateDuration() {
        // The presenter's milliseconds shown as whole seconds over a fixed 60. For example, 12345
        // ms shows 12 and 60.
        timeView.setText(getResources().getString(R.string.record_time, getPresenter().getRecordDuration() / 1000, 60L));
    }

    @Override
    public void showRecording() {
        // While recording, the button's label offers to finish, and deleting is hidden until the
        // next pause.
        recordView.setText(getResources().getString(R.string.record_click_finish));
        progressView.start();
        deleteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPaused() {
        recordView.setText(getResources().getString(R.string.record_click_start));
        progressView.stop();
        deleteView.setVisibility(View.VISIBLE);
        lightView.setImageAlpha(0);
        updateDuration();
    }

    @Override
    public void showStopped() {
        // The bar is finished at the final duration first. showPaused then sets the shared label
        // and light. The delete button is hidden only afterwards, because showPaused makes it
        // visible.
        progressView.finish(getPresenter().getRecordDuration());
        showPaused();
        deleteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void reset() {
        progressView.reset();
        deleteView.setVisibility(View.INVISIBLE);
        updateDuration();
    }

    /**
     * The volume is the RMS amplitude of a read; full light at 6500.
     */
    @Override
    public void addVolume(float volume) {
        // Example: volume 3250 gives 3250 × 255 / 6500 = 127.5, cut to 127. Any volume at or above
        // 6500 is capped at 255.
        lightView.setImageAlpha((int) Math.min(255, volume * 255 / 6500));
    }

    @Override
    public void removeSegment() {
        // The last segment leaves the bar first, then the label pulls the duration again.
        // getRecordDuration must by then exclude the removed segment.
        progressView.delete();
        updateDuration();
    }

    @Override
    public void showRecordError() {
        // Only a message is shown. The button and the bar are left as they were.
        showMessage(MsgType.NORMAL, getResources().getString(R.string.msg_audio_record_failed));
    }
}
