/*
 * Records an audio feed in segments with an Mp3Recorder and then hands it to the confirm screen.
 * The recorder reports through RecordListener callbacks. onRecordState keeps recordState up to
 * date, starts and stops RecordHandler's 200 ms duration refresh, and records in waves where each
 * segment starts. onRecordVolume appends each volume sample to waves while recording.
 * completeRecord needs more than RECORD_MIN_DURATION; it then flushes the recording to a new mp3
 * file, and onRecordFlush stores the path and opens the confirm screen with the feed and waves. A
 * PublishFeed event on RxBus closes this screen.
 */
package com.zennora.mask.publish.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.busbean.PublishFeed;
import com.zennora.mask.comm.model.IFeedPlayModel;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.MediaUtil;
import com.zennora.mask.comm.widget.ConfirmDialogFragment;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.AudioRecordContract;
import com.zennora.mask.publish.page.view.PublishAudioRecordView;
import com.zennora.mask.publish.config.PublishConfig;
import com.zennora.mp3recorderlib.IAudioRecorder;
import com.zennora.mp3recorderlib.mp3.Mp3Recorder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Route(path = "/publish/audio/record")
public class PublishAudioRecordActivity extends BaseActivity<AudioRecordContract.AudioRecordView> implements AudioRecordContract.AudioRecordCallback, IAudioRecorder.RecordListener {
    LocalFeedBrief feed;
    String filePath; // 录音保存后的文件路径
    List<Float> waves = new ArrayList<>(); // 已录音频的音波数据
    List<Integer> segmentEnds = new ArrayList<>(); // 每段录音开始时音波数据的位置
    boolean saving = false; // 标记：正在保存录音文件
    @Autowired(name = "cave")
    TopicBrief cave;
    private IAudioRecorder recorder; // 录音器
    /**
     * A null value means nothing has been recorded yet, or a STOP has reset the screen; in that
     * case startRecord asks for the microphone permission first.
     */
    private IAudioRecorder.RecordListener.State recordState = null; // 录制状态
    private RecordHandler handler; // 定时刷新录音时长
    private IFeedPlayModel feedPlayModel; // 作品播放类（播放器）

    /**
     * Holds the activity through a weak reference; onDestroy clears that reference so that queued
     * messages are dropped.
     */
    static final class RecordHandler extends Handler {
        WeakReference<PublishAudioRecordActivity> activityRef;

        RecordHandler(PublishAudioRecordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }


            PublishAudioRecordActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }


            if (msg.what == 100) {
                AudioRecordContract.AudioRecordView view = activity.getViewDelegate();
                activity.recorder.getDuration();
                view.updateDuration();

                // Runs every 200 ms from RESUME until PAUSE, STOP or onDestroy removes it.
                sendEmptyMessageDelayed(100, 200L);
            }
        }
    }

    @Override
    public final AudioRecordContract.AudioRecordView createView() {
        return new PublishAudioRecordView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        // The feed is built from the injected cave, so inject must run first.
        this.feed = LocalFeedBrief.create(this.cave);
        getViewDelegate().bindFeed(this.feed);
        this.recorder = new Mp3Recorder();
        this.recorder.setRecordListener(this);
        this.recorder.setMaxDuration(PublishConfig.RECORD_MAX_DURATION);
        this.recorder.setMode(2);
        this.feedPlayModel = ARouter.getInstance().navigation(IFeedPlayModel.class);
        // Pauses playback through IFeedPlayModel when this screen opens.
        this.feedPlayModel.pause();
        this.handler = new RecordHandler(this);
        // The confirm screen posts PublishFeed after publishing. This screen then closes itself,
        // so it is not left behind the main page.
        register(RxBus.getDefault()
                .register(PublishFeed.class, (Consumer<PublishFeed>) event -> onCloseEvent(event), AndroidSchedulers.mainThread()));
    }

    /**
     * Called on the main thread, as the registration requests.
     */
    private void onCloseEvent(PublishFeed event) throws Exception {
        finish();
    }

    /**
     * Tries random UUID names until one does not exist yet in the audio cache directory, so the
     * returned path did not exist when it was checked.
     */
    private static String newRecordPath() {
        String path = null;

        for (; path == null; ) {
            path = MediaUtil.getAudioCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".mp3";
            if (new File(path).exists()) {
                path = null;
            }
        }

        return path;
    }

    /**
     * Having a path is not enough; the file must also still exist on disk.
     */
    private boolean hasRecordingFile() {
        if (TextUtils.isEmpty(this.filePath)) {
            return false;
        }

        return new File(this.filePath).exists();
    }

    private void flushRecording() {
        // saving blocks a second flush while one is in progress, and it also blocks starting,
        // deleting and picking a topic; onRecordFlush clears it.
        if (this.saving) {
            return;
        }

        this.saving = true;
        getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_record_flush));
        String newRecordPath = newRecordPath();
        // The recorder writes to the new path and reports back through onRecordFlush, with the
        // path in the "path" extra.
        this.recorder.flush(newRecordPath);
    }

    private void openConfirm() {
        // This guard covers both the flush callback and completeRecord, so neither of them opens
        // the confirm screen from an activity that is finishing.
        if (isFinishing()) {
            return;
        }

        if (!hasRecordingFile()) {
            getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_record_unknown));
            return;
        }

        // A new uid is set on every call, so going back and confirming again gives the feed a
        // different uid.
        this.feed.setUid(UUID.randomUUID().toString());

        // The recorder's duration is cast to int for pack. The real volume samples are not packed
        // here; they are passed separately as the "waves" extra.
        this.feed.pack(null, this.filePath, (int) this.recorder.getDuration(), FeedUtil.getRandomWaveString(23), null);
        this.feed.setUser(NetworkParams.getUser());

        AppLog.d("publish", "file path:" + this.filePath);

        // waves is sent with withObject, and the confirm screen's injector turns it back into a
        // List<Float> through SerializationService.
        ARouter.getInstance().build("/publish/audio/confirm")
                .withParcelable("feed", this.feed)
                .withObject("waves", this.waves)
                .navigation(this);
    }

    @Override
    public final void pauseRecord() {
        this.recorder.pause();
    }

    @Override
    public final void deleteSegment() {
        if (this.saving) {
            return;
        }

        // Only a paused recording can lose its last segment; the recorder confirms the deletion
        // through onRecordDelete.
        if (this.recordState == IAudioRecorder.RecordListener.State.PAUSE) {
            this.recorder.delete();
        }
    }

    @Override
    public final long getRecordDuration() {
        // Before the first start, or after a STOP reset, the duration is 0 and the recorder is not
        // asked.
        if (this.recordState != null) {
            return this.recorder.getDuration();
        }
        return 0L;
    }

    @Override
    public final void completeRecord() {
        // 录音需超过5秒才能进入下一步
        if (this.recorder.getDuration() > PublishConfig.RECORD_MIN_DURATION) {
            // An existing file is reused only while no new segment has been recorded, because both
            // RESUME and onRecordDelete clear filePath.
            if (hasRecordingFile()) {
                openConfirm();
            } else {
                flushRecording();
            }
            return;
        }
        getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_short, Long.valueOf(5L)));
    }

    @Override
    public final void selectCave() {
        if (this.saving) {
            return;
        }

        // The topic can only be changed when paused or before recording has started.
        if (this.recordState == IAudioRecorder.RecordListener.State.RESUME) {
            return;
        }

        ARouter.getInstance().build("/cave/select").navigation(this, 100);
    }

    @Override
    public final boolean isRecording() {
        return this.recordState == IAudioRecorder.RecordListener.State.RESUME;
    }

    @Override
    public final IAudioRecorder.RecordListener.State getRecordState() {
        return this.recordState;
    }

    @Override
    public final boolean isSaving() {
        return this.saving;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.recorder.destroy();
        this.handler.removeMessages(100);
        // With the reference gone, handleMessage returns without posting again, which ends the
        // duration loop.
        this.handler.activityRef = null;
    }

    @Override
    public final void startRecord() {
        if (this.saving) {
            return;
        }
        if (this.recordState == null) { // 尚未开始录音，先申请录音权限
            final RxPermissions rxPermissions = new RxPermissions(this);
            register(rxPermissions.request(new String[]{"android.permission.RECORD_AUDIO"})
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public final void accept(Boolean bool) throws Exception {
                            if (bool) {
                                PublishAudioRecordActivity.this.recorder.start(null);
                                return;
                            }
                            // A refusal starts nothing; the permission hint is shown only while
                            // the permission is still not granted.
                            if (!rxPermissions.isGranted("android.permission.RECORD_AUDIO")) {
                                PublishAudioRecordActivity.this.getViewDelegate()
                                        .showMessage(MsgType.NORMAL, PublishAudioRecordActivity.this.getString(com.zennora.mask.comm.R.string.permission_audio));
                            }
                        }
                    }));
            return;
        }

        // In RESUME a tap does nothing, and recording continues.
        if (this.recordState == IAudioRecorder.RecordListener.State.PAUSE) {
            this.recorder.resume();
        }
    }

    @Override
    public void onRecordState(IAudioRecorder.RecordListener.State state, Bundle bundle) {
        this.recordState = state;
        int code = bundle.getInt("code", -1);
        switch (state) {
            case RESUME:
                // A new segment makes any earlier flushed file stale, so filePath is cleared and
                // completeRecord will flush again.
                this.filePath = null;
                getViewDelegate().showRecording();
                // Stores the waves index where this segment begins. For example, after 40 samples
                // in the first segment, resuming adds 40, so deleting this segment later trims
                // waves back to 40 entries.
                this.segmentEnds.add(Integer.valueOf(this.waves.size()));
                this.handler.sendEmptyMessage(100);
                break;

            case PAUSE:
                getViewDelegate().showPaused();
                this.handler.removeMessages(100);
                // A PAUSE with code 1 in its bundle flushes the file immediately; onRecordFlush
                // then opens the confirm screen without completeRecord's minimum-duration check.
                if (code == 1) {
                    flushRecording();
                    return;
                }
                return;
            case STOP:
                AudioRecordContract.AudioRecordView audioRecordView = getViewDelegate();
                this.recorder.getDuration();
                audioRecordView.showStopped();
                this.handler.removeMessages(100);
                // While the screen is closing, the state is left as it is and nothing is reset.
                if (isFinishing()) {
                    return;
                }
                // A STOP while the screen stays open discards everything; the null state makes the
                // next start ask for permission and begin a new recording.
                this.recordState = null;
                this.waves.clear();
                this.segmentEnds.clear();
                getViewDelegate().reset();
                getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_record_error));
            default:
                return;
        }
    }

    @Override
    public void onRecordVolume(float volume) {
        // Samples that arrive while paused or stopped are dropped, so waves holds only samples
        // taken during recording.
        if (this.recordState != IAudioRecorder.RecordListener.State.RESUME) {
            return;
        }

        getViewDelegate().addVolume(volume);
        this.waves.add(Float.valueOf(volume));
    }

    @Override
    public void onRecordDelete(Bundle bundle) {
        this.filePath = null;
        getViewDelegate().removeSegment();
        // Removes the last segment start and trims waves back to it. For example, with segmentEnds
        // [0, 40] and 65 samples, waves keeps its first 40 and segmentEnds becomes [0]; an index
        // of 0 clears waves completely.
        if (this.segmentEnds.size() > 0) {
            int i = this.segmentEnds.get(this.segmentEnds.size() - 1).intValue();
            if (i == 0) {
                this.waves.clear();
            } else if (i > 0 && i <= this.waves.size()) {
                this.waves = this.waves.subList(0, i);
            }
            this.segmentEnds.remove(this.segmentEnds.size() - 1);
        }
    }



    @Override
    public void onRecordError(Bundle bundle) {
        // Only errors whose "request_transaction" is 100 are shown; other values, or a missing key
        // (which Bundle.getInt reads as 0), are ignored.
        if (bundle.getInt("request_transaction") == 100) {
            getViewDelegate().showRecordError();
        }
    }

    @Override
    public void onRecordFlush(Bundle bundle) {
        // saving is cleared before openConfirm, so the other actions are allowed again even if the
        // file turns out to be missing.
        this.saving = false;
        this.filePath = bundle.getString("path");
        openConfirm();
    }

    @Override
    public void onRecordBuffer(short[] buffer, int size) {
        if (this.recordState != IAudioRecorder.RecordListener.State.RESUME) {
            return;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit from this screen, including the close caused by PublishFeed, slides out at
        // the bottom.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same topic-pick handling as on the confirm screen: request 100 comes from selectCave,
        // and the topic is in the "cave" extra.
        if (requestCode != 100 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        TopicBrief topicBrief = data.getParcelableExtra("cave");
        if (topicBrief != null) {
            feed.setTopic(topicBrief);
            getViewDelegate().bindFeed(feed);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike on the confirm screen, back always asks first, even before anything has been
        // recorded.
        ConfirmDialogFragment cancel = (new ConfirmDialogFragment(this, "确定退出？", "取消", "确定"));

        cancel.setConfirmClickListener(new ConfirmDialogFragment.ConfirmClickListener() {
            @Override
            public final void confirmClick(boolean left, boolean right) {
                if (right) {
                    // Calls the base onBackPressed directly, so this dialog is not shown again.
                    PublishAudioRecordActivity.super.onBackPressed();
                }
            }
        });

        cancel.show();
    }
}
