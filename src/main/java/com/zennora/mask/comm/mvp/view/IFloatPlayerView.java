package com.zennora.mask.comm.mvp.view;

/**
 * 播放器控制view的接口
 *
 */

public interface IFloatPlayerView {

    /**
     * 立即播放特定音频
     *
     * @param audioLocalPath 音频的本地地址
     * @param params 音频参数
     */
    void onAudio(String audioLocalPath, String params);

    /**
     * 播放开始
     */
    void onAudioPlay();

    /**
     * 播放暂停
     */
    void onAudioPause();

    /**
     * 播放完成
     */
    void onAudioComplete();

    /**
     * 播放停止
     */
    void onAudioStop();

    /**
     * 播放错误
     */
    void onAudioError();

    /**
     * 更新旋转角度
     * @param degree 需要旋转到的角度
     */
    void onRotation(float degree);

    /**
     * 音频加载中
     */
    void onAudioLoading();

    /**
     * 打开播放器
     */
    void onOpen();

    /**
     * 关闭播放器
     */
    void onClose();

}
