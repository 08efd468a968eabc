package com.zennora.mask.comm.mvp.contract;

import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.player.bean.MediaItem;

import java.util.List;

/**
 * 播放器逻辑实现接口
 * @param <V>
 */
public interface IPlayPresenter<V extends IViewDelegate> extends IPresenterDelegate<V>{

    /**
     * 停止播放
     */
    void stopMedia();

    /**
     * 暂停播放
     */
    void pause(String mediaId);

    /**
     * 暂停播放
     */
    void pauseMedia();

    /**
     * 开始播放
     */
    void play(String mediaId);

    /**
     * 开始播放
     * @param index  切换到第index个资源
     * @return
     */
    boolean startPlayer(int index);

    /**
     * 返回当前播放位置，单位为毫秒
     */
    long getPlayingPosition();

    /**
     * 移动缓冲区的进度位置
     *
     * @param msec
     */
    void seekTo(int msec);

    /**
     * 开始播放
     * @param media 添加播放资源
     * @return
     */
    boolean startPlayer(MediaItem media,boolean clear);

    /**
     * 直接替换源数据并开始播放
     * @param mediaList
     * @return
     */
    boolean startPlayer(List<MediaItem> mediaList,boolean clear);

    /**
     * 添加播放源，并从当前播放位置播放
     * @param mediaList
     */
    void addPlayerSources(List<MediaItem> mediaList,boolean clear);

    /**
     * 添加播放源，并从当前播放位置播放
     * @param mediaItem
     */
    void addPlayerSources(MediaItem mediaItem,boolean clear);
    /**
     * 监听播放器状态发生变化
     */
    void onMediaLoading(String mediaId);
    /**
     * This and the next three callbacks report a state change for the media with the given id, in
     * the same way as onMediaLoading.
     */
    void onMediaPlaying(String mediaId);
    void onMediaCompleted(String mediaId);
    void onMediaPause(String mediaId);
    /**
     * Stop is reported separately from pause, so a presenter can tell the two states apart.
     */
    void onMediaStop(String mediaId);

    /**
     * 监听播放源播放出错
     */
    void onPlayerError(String error);

    /**
     * 播放服务绑定成功
     */
    void onMediaServiceConnected();

    /**
     * 获取某播放源当前播放状态
     */
    PlayerState getPlayerState(String mediaId);

    /**
     * 根据当前状态，如果出于播放状态，则执行暂停，反之亦反之
     */
    void switchPlayStatus(String mediaId);
}
