/*
 * Router-provided feed video player, also usable as a floating player, that reports a media item's
 * state by id and pauses playback.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView;

/**
 * 视频播放
 */
public interface IFeedPlayModel extends IProvider, BaseFloatPlayerView.FloatPlayer {

    PlayerState getMediaState(String mediaId);

    void pause();
}
