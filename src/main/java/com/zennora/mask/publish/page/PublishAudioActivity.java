/*
 * Records an MP3 voice post and publishes it as a feed under a chosen topic ("cave"). resume()
 * requests the microphone and storage permissions on the first start, then records to a new
 * randomly named file; the recorder's state callbacks update recordState and drive the view and
 * the progress ticker. postFeed refuses while recording is active and refuses short recordings. If
 * the recording is paused, postFeed stops it and lets the STOP callback publish; postInternal
 * packs the feed, sends it, announces it on RxBus and returns to the main page. InnerHandler
 * refreshes the shown duration every few milliseconds while recording.
 */
package com.zennora.mask.publish.page;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.busbean.PublishFeed;
import com.zennora.mask.comm.model.IFeedPlayModel;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.MediaUtil;
import com.zennora.mask.comm.widget.ConfirmDialogFragment;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.PublishAudioContract;
import com.zennora.mask.publish.page.view.PublishAudioViewDelegate;
import com.zennora.mask.publish.config.PublishConfig;
import com.zennora.mp3recorderlib.IAudioRecorder;
import com.zennora.mp3recorderlib.mp3.Mp3Recorder;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

@Route(path = "/publish/audio")
public class PublishAudioActivity extends BaseActivity<PublishAudioContract.View> implements PublishAudioContract.Presenter, IAudioRecorder.RecordListener {
    /**
     * Both constants are 100, but one is a Handler message code and the other an activity request
     * code, so they never meet.
     */
    private static final int PROGRESS_WHAT = 100;
    private static final int REQUEST_CODE_SELECT = 100;
    private IAudioRecorder mRecorder;
    private InnerHandler handler;
    /**
     * Delay in milliseconds between duration refreshes.
     */
    private static final int PROGRESS_TIME = 15;
    /**
     * Null means no recording is in progress, either because none has started or because a
     * too-short one was reset; resume() treats null as "start a new recording".
     */
    private IAudioRecorder.RecordListener.State recordState = null;
    private String recordFilePath = null;

    private IFeedPlayModel playModel;

    private IPublishModel publishModel;

    LocalFeedBrief feed;

    @Autowired(name = "cave")
    TopicBrief cave;

    /**
     * Keeps generating UUID names in the audio cache folder until one names a file that does not
     * yet exist.
     */
    private String obtainRandomFile() {
        String file = null;
        while (file == null) {
            file = MediaUtil.getAudioCacheDir().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".mp3";
            boolean exist = new File(file).exists();
            if (exist) {
                file = null;
            }
        }
        return file;
    }

    @Override
    protected PublishAudioContract.View createView() {
        return new PublishAudioViewDelegate();
    }

    @Override
    public String getPageKey() {
        return "publish_audio";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before LocalFeedBrief.create so that cave holds the extra from the
        // intent.
        ARouter.getInstance().inject(this);

        feed = LocalFeedBrief.create(cave);
        getViewDelegate().bindFeed(feed);

        mRecorder = new Mp3Recorder();
        mRecorder.setRecordListener(this);
        mRecorder.setMaxDuration(PublishConfig.RECORD_MAX_DURATION); // 1分钟
        mRecorder.setMode(2);

        publishModel = ARouter.getInstance().navigation(IPublishModel.class);

        playModel = ARouter.getInstance().navigation(IFeedPlayModel.class);
        // Pauses any feed playback before recording begins.
        playModel.pause();

        // Created last in onCreate; the RESUME and PAUSE callbacks rely on it being set.
        handler = new InnerHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recorder and clears the handler, so no queued progress tick reaches the
        // page after this point.
        mRecorder.destroy();
        handler.onDestroy();
    }

    @Override
    public void resume() {
        // In START, RESUME or STOP state this method does nothing; only null starts a new
        // recording and only PAUSE resumes one.
        if (recordState == null) {
            RxPermissions rxPermissions = new RxPermissions(this);
            register(rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) {
                            if (success) {
                                String path = obtainRandomFile();
                                mRecorder.start(path);
                            } else {
                                // When both permissions are denied, only the audio message is
                                // shown.
                                if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
                                    getViewDelegate().showMessage(MsgType.NORMAL, getString(com.zennora.mask.comm.R.string.permission_audio));
                                } else if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    getViewDelegate().showMessage(MsgType.NORMAL, getString(com.zennora.mask.comm.R.string.permission_storage));
                                }
                            }
                        }
                    })
            );

        } else if (recordState == IAudioRecorder.RecordListener.State.PAUSE) {
            mRecorder.resume();
        }
    }

    @Override
    public void pause() {
        mRecorder.pause();
    }

    @Override
    public boolean isRecording() {
        // START does not count as recording here, while postFeed blocks both START and RESUME.
        return recordState == IAudioRecorder.RecordListener.State.RESUME;
    }

    @Override
    public void delete() {
        if (recordState == IAudioRecorder.RecordListener.State.PAUSE) {
            mRecorder.delete();
        }
    }

    /**
     * Publishes recordFilePath with its duration truncated to whole units, then navigates to the
     * main page and finishes, which plays the slide-out animation.
     */
    private void postInternal() {
        feed.pack(null, recordFilePath, (int) mRecorder.getDuration(), FeedUtil.getRandomWaveString(15), null);
        feed.setUser(NetworkParams.getUser());
        publishModel.publishFeed(feed);
        // 发布事件发出去
        RxBus.getDefault().post(new PublishFeed());
        ARouter.getInstance().build("/app/main").navigation(this);
        finish();
    }

    @Override
    public void postFeed(FeedShipBrief departure) {
        // Posting is refused during START or RESUME; in any other state it also needs
        // checkNoLogin("") to return false and a duration strictly above RECORD_MIN_DURATION.
        if (recordState == IAudioRecorder.RecordListener.State.START || recordState == IAudioRecorder.RecordListener.State.RESUME) {
            getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_recording));
        } else {
            if (!checkNoLogin("")) {
                if (mRecorder.getDuration() > PublishConfig.RECORD_MIN_DURATION) {
                    if (recordState == IAudioRecorder.RecordListener.State.PAUSE) {
                        // 停止录制,等待回调结果
                        mRecorder.stop();
                        // Returning here leaves publishing to the STOP callback with code 0;
                        // calling postInternal as well would publish twice.
                        return;
                    }

                    postInternal();
                } else {
                    getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_short, 5L));
                }
            }
        }
    }

    @Override
    public void finish() {
        // Every exit path, including postInternal and the confirmed back press, ends here and gets
        // the same animation.
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
    }

    @Override
    public void onRecordVolume(int volume) {
    }


    @Override
    public void onRecordBuffer(short[] short_buffer, int buffer_size) {
        // Waveform buffers reach the view only while recording is active, not during START or
        // PAUSE.
        if (recordState != State.RESUME) {
            return;
        }

        getViewDelegate().onRecordBuffer(short_buffer, buffer_size);
    }

    @Override
    public void onRecordState(State state, Bundle bundle) {
        recordState = state;
        // Every callback replaces recordFilePath with the bundle's "path", so the bundle is
        // expected to be non-null.
        recordFilePath = bundle.getString("path");
        switch (state) {
            case RESUME:
                getViewDelegate().onRecordResume();
                // Starts the self-rescheduling progress loop; the PAUSE branch removes the pending
                // tick to stop it.
                handler.sendEmptyMessage(PROGRESS_WHAT);
                break;
            case PAUSE:
                getViewDelegate().onRecordPause();
                handler.removeMessages(PROGRESS_WHAT);
                break;
            case STOP:
                getViewDelegate().onRecordFinished(mRecorder.getDuration());
                // A recording at or below the minimum is thrown away and the state returns to
                // null, so the next resume() asks for permissions again and records to a new file.
                if (mRecorder.getDuration() <= PublishConfig.RECORD_MIN_DURATION) {
                    recordState = null;
                    recordFilePath = null;
                    getViewDelegate().onRecordReset();
                    getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_record_error));
                } else {
                    // Code 0 publishes and code 1 shows the "record full" message; any other code
                    // does nothing more.
                    int code = bundle.getInt("code");
                    if (code == 0) {
                        postInternal();
                    } else if (code == 1) {
                        getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_record_full));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordDelete(Bundle bundle) {
        getViewDelegate().onRecordDelete();
        // Refreshes the shown duration after deletion, reading whatever the recorder now reports.
        getViewDelegate().onRecordDuration(mRecorder.getDuration());
    }

    private void updateProgress() {
        getViewDelegate().onRecordDuration(mRecorder.getDuration());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The topic picked in the "/cave/select" page replaces the feed's topic, and the feed is
        // bound to the view again.
        if (requestCode == REQUEST_CODE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                TopicBrief cave = data.getParcelableExtra("cave");
                if (cave != null) {
                    feed.setTopic(cave);
                    getViewDelegate().bindFeed(feed);
                }
            }
        }

    }

    @Override
    public void selectCave() {
        ARouter.getInstance()
                .build("/cave/select")
                .navigation(this, REQUEST_CODE_SELECT);
    }

    @Override
    public void onBackPressed() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(this, "确定退出？", "取消", "确定");
        dialog.setConfirmClickListener(new ConfirmDialogFragment.ConfirmClickListener() {
            @Override
            public void confirmClick(boolean left, boolean right) {
                // Leaves only on the right button; the left one is not consulted.
                if (right) {
                    PublishAudioActivity.super.onBackPressed();
                }
            }
        });
        dialog.show();
    }

    static class InnerHandler extends Handler {
        WeakReference<PublishAudioActivity> ref;

        InnerHandler(PublishAudioActivity page) {
            ref = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(final Message msg) {
            // ref is cleared by onDestroy, so ticks still queued after that point are dropped.
            if (ref == null)
                return;
            PublishAudioActivity page = ref.get();
            if (page == null)
                return;

            if (msg.what == PROGRESS_WHAT) {
                page.updateProgress();
                // Schedules the next tick PROGRESS_TIME ms later; the loop runs until the PAUSE
                // callback or onDestroy removes the message.
                sendEmptyMessageDelayed(PROGRESS_WHAT, PROGRESS_TIME);
            }
        }

        void onDestroy() {
            removeMessages(PROGRESS_WHAT);
            ref = null;
        }
    }
}
