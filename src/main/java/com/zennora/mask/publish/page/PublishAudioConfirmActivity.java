/*
 * Shows a screen where a just-recorded audio feed is played back, given a caption, optionally
 * given a cave topic, and then published. onCreate injects feed and waves from the intent and
 * finishes at once if either is missing; otherwise the view delegate shows the feed and its
 * waveform. Playback goes through BasePlayActivity and is keyed by the feed's media uid. The media
 * callbacks switch the view between playing and paused, and they start or stop ConfirmHandler's 15
 * ms progress loop. publish passes the feed to IPublishModel, posts PublishFeed on RxBus and opens
 * the main page.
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
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.busbean.PublishFeed;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.widget.ConfirmDialogFragment;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.contract.AudioConfirmContract;
import com.zennora.mask.publish.page.view.PublishAudioConfirmView;

import java.lang.ref.WeakReference;
import java.util.List;

@Route(path = "/publish/audio/confirm")
public class PublishAudioConfirmActivity extends BasePlayActivity<AudioConfirmContract.AudioConfirmPresenter> implements AudioConfirmContract.AudioConfirmCallback {

    private IPublishModel publishModel;

    @Autowired(name = "feed")
    LocalFeedBrief feed;
    @Autowired(name = "waves")
    List<Float> waves;
    /**
     * The handler is created with the activity; onDestroy clears its reference so that the loop
     * stops.
     */
    private ConfirmHandler handler = new ConfirmHandler(this);

    // 创建<<确定发布>>界面的视图实例，并返回
    @Override
    public final AudioConfirmContract.AudioConfirmPresenter createView() {
        return new PublishAudioConfirmView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the null check below, because only injection sets feed and
        // waves.
        ARouter.getInstance().inject(this);
        if (feed == null || waves == null) {
            finish();// LocalFeedBrief和波形图两个重要数据未传入就不能创建这个activity，因此结束此activity
            return;
        }
        getViewDelegate().bindFeed(feed);
        // getD() of the feed's audio is passed together with the wave samples; the same value
        // later bounds seeking and the progress bar.
        getViewDelegate().setWaves(feed.getAudio().getD(), waves);
        publishModel = ARouter.getInstance().navigation(IPublishModel.class);
    }

    @Override
    public final boolean isPlaying() {
        // The state is looked up by this feed's media uid, so only playback of this feed counts.
        PlayerState state = getPlayerState(FeedUtil.getMediaUid(this.feed));
        return state == PlayerState.LOADING || state == PlayerState.PLAYING; // 即，声音播放状态要么等于正在加载，要么等于正在播放
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 100 drops any pending refresh, and clearing activityRef makes any later
        // handleMessage return without posting again.
        handler.removeMessages(100);
        handler.activityRef = null;
    }

    @Override
    public final void togglePlay() {
        if (isPlaying()) {// 正在播放
            stopPlayer();// 停止播放
        } else { // 播放结束或还没开始，就开始播放
            startPlayer(FeedUtil.obtainMediaItem(this.feed), true);
        }
    }

    @Override
    public void onBackPressed() {
        // With no caption typed there is nothing to lose, so playback stops and the screen closes
        // without asking.
        if (TextUtils.isEmpty(getViewDelegate().getContent())) {
            stopPlayer();
            super.onBackPressed();
            return;
        }
        ConfirmDialogFragment cancel = (new ConfirmDialogFragment(this, "确定返回？", "取消", "确定"));
        cancel.setConfirmClickListener(new ConfirmDialogFragment.ConfirmClickListener() {
            @Override
            public final void confirmClick(boolean left, boolean right) {
                // Only the right-hand button closes the screen, and playback is paused first, as
                // in the no-caption path.
                if (right) {
                    stopPlayer();
                    // PublishAudioConfirmActivity.super calls the base onBackPressed and skips
                    // this override, so the dialog is not shown a second time.
                    PublishAudioConfirmActivity.super.onBackPressed();
                }
            }
        });
        cancel.show();
    }

    public final void stopPlayer() {
        // Like every other player call here, pause is keyed by the feed's media uid.
        pause(FeedUtil.getMediaUid(this.feed));
    }

    /**
     * 静态内部类加弱引用，避免Handler持有Activity导致内存泄露
     */
    static final class ConfirmHandler extends Handler {
        WeakReference<PublishAudioConfirmActivity> activityRef; // 指向activity的弱引用


        ConfirmHandler(PublishAudioConfirmActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            if (activityRef == null) {
                return;
            }

            final PublishAudioConfirmActivity activity = activityRef.get();
            // Once the activity has been garbage-collected, the loop ends in the same way as after
            // onDestroy.
            if (activity == null) {
                return;
            }

            if (message.what == 100) {// 定时刷新播放进度
                if (activity.isPlaying()) {// 判断是否正在播放
                    // The position is clamped to [0, getD()] before it is shown. For example, with
                    // getD() 30000 and a position of 30120 the bar shows 30000, and a negative
                    // position shows 0.
                    long duration = activity.getPlayingPosition();
                    long len = activity.feed.getAudio().getD();
                    duration = len < duration ? len : duration;
                    duration = duration < 0 ? 0 : duration;
                    activity.getViewDelegate().setProgress(duration);
                }
                // The message is posted again even when nothing is playing, so polling continues
                // every 15 ms until onMediaPause, onMediaCompleted or onDestroy removes it.
                sendEmptyMessageDelayed(100, 15L);
            }
        }
    }

    @Override
    public final void onViewReady() {

    }

    @Override
    public void onMediaServiceConnected() {
    }

    @Override
    public final void seekTo(long position) {
        // A seek is ignored unless this feed is loading or playing.
        if (isPlaying()) {
            if (position < 0) {
                position = 0L;
            }
            // The target is clamped to [0, getD()].
            if (position > this.feed.getAudio().getD()) {
                position = this.feed.getAudio().getD();
            }
            // The int cast selects the int overload, which is a different method; calling with the
            // long value would call this method again and recurse.
            seekTo((int) position);
            this.handler.removeMessages(100);
            // After a seek, the progress refresh restarts only after 2000 ms instead of on the
            // next 15 ms tick.
            this.handler.sendEmptyMessageDelayed(100, 2000L);
        }
    }

    @Override
    public final void onMediaLoading(String key) {

    }

    @Override
    public final void onMediaPlaying(String key) {
        // Each callback carries a media key, and events for any other media are ignored.
        if (FeedUtil.getMediaUid(this.feed).equals(key)) {
            getViewDelegate().showPlaying();
            // This starts the refresh loop; after that, each message posts the next one itself.
            this.handler.sendEmptyMessage(100);
        }
    }

    @Override
    public final void onMediaPause(String key) {
        if (FeedUtil.getMediaUid(this.feed).equals(key)) {
            getViewDelegate().showPaused();
            this.handler.removeMessages(100);
        }
    }

    @Override
    public final void onMediaCompleted(String key) {
        if (FeedUtil.getMediaUid(this.feed).equals(key)) {
            getViewDelegate().showPaused();
            // On completion the bar is set to the full getD() instead of the last position that
            // was polled.
            getViewDelegate().setProgress(this.feed.getAudio().getD());
            this.handler.removeMessages(100);
        }
    }

    @Override
    public final void onMediaStop(String key) {
        // A stop is handled like a completion: the view shows paused, progress is full, and the
        // refresh loop stops.
        onMediaCompleted(key);
    }

    @Override
    public final void onPlayerError(String key) {
        onMediaCompleted(key);
    }

    @Override
    public void finish() {
        super.finish();
        // Only publish sets animateExit, so the slide-out transition is used only when the screen
        // closes after publishing.
        if (this.animateExit) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
            
        }
    }

    @Override
    public final void chooseCave() {
        // Request code 100 is matched in onActivityResult, which reads the chosen topic from the
        // "cave" extra.
        ARouter.getInstance().build("/cave/select").navigation(this, 100);
    }

    private boolean animateExit = false;

    @Override
    public void publish() {
        // Without login, the login page opens and nothing is stopped or sent.
        if (checkNoLogin("")) {
            return;
        }
        stopPlayer();
        // User and content must be set on feed before publishModel.publishFeed. The PublishFeed that
        // follows makes the record screen finish itself.
        this.feed.setUser(NetworkParams.getUser());
        this.feed.setContent(getViewDelegate().getContent());
        publishModel.publishFeed(this.feed);
        RxBus.getDefault().post(new PublishFeed());
        ARouter.getInstance().build("/app/main").navigation(this);
        // This flag is set just before finish() so that the overridden finish applies the
        // slide-out animation.
        this.animateExit = true;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 that has data is used; a cancelled pick keeps
        // the current topic.
        if (requestCode != 100 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        TopicBrief topicBrief = data.getParcelableExtra("cave");
        if (topicBrief != null) {
            feed.setTopic(topicBrief);
            // The feed is bound again so that the view shows the newly chosen topic.
            getViewDelegate().bindFeed(feed);
        }
    }
}
