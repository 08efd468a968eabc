/*
 * Tracks global audio playback from local "ca_" broadcasts sent by the player. It passes each
 * state to the bound floating-player views, the RxBus stream and PlayerAnalyticsHelper. init must
 * run first, because it stores the context and registers the receiver with LocalBroadcastManager.
 * A broadcast may carry a MediaItem under "pa_media_item"; that item replaces the current one
 * before the action is handled. Commands go the other way: floatPause sends "na1" and floatPlay
 * sends "na2" as context broadcasts, and state changes only when the player reports back.
 */
package com.zennora.mask.feed.model.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.busbean.PlayEvent;
import com.zennora.mask.comm.model.IFeedPlayModel;
import com.zennora.mask.comm.mvp.view.IFloatPlayerView;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.player.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局声音播放
 */
@Route(path = "/feed/model/play")
public class FeedPlayModelImpl implements IFeedPlayModel {

    /**
     * Set in init and used only to send the pause and play command broadcasts.
     */
    private Context context;

    // 当前声音的播放状态
    private PlayerState playerState = PlayerState.NONE;

    /**
     * The last MediaItem received. It is null until a broadcast carries one, and it is kept when a
     * later broadcast has none.
     */
    private MediaItem playAudio;

    /**
     * Set to true by onStart only when at least one view is bound; cleared by floatClose.
     */
    private boolean floatOpen = false;

    /**
     * Rotation kept for floating views across rebinding; only floatSetRotation changes it.
     */
    private float floatDegrees = 0;

    /**
     * Views are notified in the order they were bound. A view added twice is notified twice, and
     * each floatUnBindView call removes one copy.
     */
    private List<IFloatPlayerView> bindViews = new ArrayList<>();

    private PlayerAnalyticsHelper analyticsHelper;

    /**
     * The item is updated before the switch, so the handler reports this broadcast's item. Any
     * other action only logs and updates the item.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.d("logplay", "play action=" + action);
            MediaItem mediaItem = getMediaItemByIntent(intent);
            if (mediaItem != null) {
                AppLog.d("logplay", "play item=" + mediaItem.getId());
                playAudio = mediaItem;
            }
            switch (action) {
                case "ca_start":
                    onStart();
                    break;
                case "ca_pause":
                    onPause();
                    break;
                case "ca_playing":
                    onPlay();
                    break;
                case "ca_loading":
                    onLoading();
                    break;
                case "ca_stopped":
                    onStop();
                    break;
                case "ca_completed":
                    onCompleted();
                    break;
                case "ca_error":
                    onError();
                    break;
            }
        }
    };

    /**
     * Returns null when the intent has no "pa_media_item" extra.
     */
    private MediaItem getMediaItemByIntent(Intent intent) {
        return intent.getParcelableExtra("pa_media_item");
    }

    /**
     * Every handler except onStart follows this order: set the state, notify each bound view, post
     * a PlayEvent with the current item, then pass the same state to analytics.
     */
    private void onCompleted() {
        playerState = PlayerState.COMPLETED;
        for (IFloatPlayerView bindView : bindViews) {
            bindView.onAudioComplete();
        }
        RxBus.getDefault().post(new PlayEvent(playAudio, playerState));
        analyticsHelper.onPlayerState(playerState, playAudio);
    }

    private void onError() {
        playerState = PlayerState.ERROR;
        for (IFloatPlayerView bindView : bindViews) {
            bindView.onAudioError();
        }
        RxBus.getDefault().post(new PlayEvent(playAudio, playerState));
        analyticsHelper.onPlayerState(playerState, playAudio);
    }

    private void onLoading() {
        playerState = PlayerState.LOADING;

        for (final IFloatPlayerView bindView : bindViews) {
            bindView.onAudioLoading();
        }

        RxBus.getDefault().post(new PlayEvent(playAudio, playerState));
        analyticsHelper.onPlayerState(playerState, playAudio);
    }

    private void onPause() {
        playerState = PlayerState.PAUSE;
        for (IFloatPlayerView bindView : bindViews) {
            bindView.onAudioPause();
        }
        RxBus.getDefault().post(new PlayEvent(playAudio, playerState));
        analyticsHelper.onPlayerState(playerState, playAudio);
    }

    private void onPlay() {
        playerState = PlayerState.PLAYING;
        for (IFloatPlayerView bindView : bindViews) {
            bindView.onAudioPlay();
        }
        RxBus.getDefault().post(new PlayEvent(playAudio, playerState));
        analyticsHelper.onPlayerState(playerState, playAudio);
    }

    /**
     * Does not change playerState and posts no PlayEvent. It opens each bound view and shows the
     * author's avatar and name, using empty strings when no item is known. It then tells analytics
     * that a new item began, which restarts its buffering timer.
     */
    private void onStart() {
        for (IFloatPlayerView bindView : bindViews) {
            floatOpen = true;
            bindView.onOpen();
            String authorName = playAudio != null ? playAudio.getAuthorName() : "";
            String avatar = playAudio != null ? playAudio.getAuthorAvatar() : "";
            bindView.onAudio(avatar, authorName);
        }
        analyticsHelper.onPlayerMedia(playAudio);
    }

    private void onStop() {
        playerState = PlayerState.STOP;
        for (IFloatPlayerView bindView : bindViews) {
            bindView.onAudioStop();
        }
        RxBus.getDefault().post(new PlayEvent(playAudio, playerState));
        analyticsHelper.onPlayerState(playerState, playAudio);
    }

    @Override
    public void floatBindView(IFloatPlayerView view) {
        bindViews.add(view);
    }

    /**
     * Only sends the pause command; playerState changes later, when the player answers with
     * "ca_pause".
     */
    @Override
    public void floatClose() {
        floatPause();
        floatOpen = false;
    }

    /**
     * Returns null when no item is known, unlike onStart, which passes empty strings to the views.
     */
    @Override
    public String floatGetAvatar() {
        return playAudio != null ? playAudio.getAuthorAvatar() : null;
    }

    @Override
    public String floatGetNick() {
        return playAudio != null ? playAudio.getAuthorName() : null;
    }

    @Override
    public PlayerState floatGetPlayState() {
        return playerState;
    }

    @Override
    public float floatGetRotation() {
        return floatDegrees;
    }

    @Override
    public boolean floatIsOpen() {
        return floatOpen;
    }

    @Override
    public void floatPause() {
        Intent intent = new Intent("na1");
        context.sendBroadcast(intent);
    }

    @Override
    public void floatPlay() {
        Intent intent = new Intent("na2");
        context.sendBroadcast(intent);
    }

    @Override
    public void floatSetRotation(float degrees) {
        floatDegrees = degrees;
    }

    @Override
    public void floatUnBindView(IFloatPlayerView view) {
        bindViews.remove(view);
    }

    /**
     * Reports the live state only for the item currently held. For example, while item "a" is in
     * PAUSE, getMediaState("b") returns NONE.
     */
    @Override
    public PlayerState getMediaState(String mediaId) {
        if (playAudio != null && playAudio.getId().equals(mediaId)) {
            return playerState;
        }
        return PlayerState.NONE;
    }

    /**
     * ARouter calls this when it creates the provider. The analytics helper is created before the
     * receiver is registered, so no handler sees it as null.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        analyticsHelper = new PlayerAnalyticsHelper();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ca_start");
        intentFilter.addAction("ca_loading");
        intentFilter.addAction("ca_playing");
        intentFilter.addAction("ca_pause");
        intentFilter.addAction("ca_stopped");
        intentFilter.addAction("ca_completed");
        intentFilter.addAction("ca_error");
        LocalBroadcastManager.getInstance(context).registerReceiver(playerReceiver, intentFilter);
    }

    /**
     * Same as floatPause; floatOpen is left unchanged.
     */
    @Override
    public void pause() {
        floatPause();
    }
}
