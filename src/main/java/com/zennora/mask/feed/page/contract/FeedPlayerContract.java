package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

/**
 *
 * @Description <FeedPlayerContract> 播放
 *
 */
public interface FeedPlayerContract {

    /**
     * Playback state reaches the view only through showPlayingView and showPauseView.
     * showPlayProgress takes a long, and showAudioWare takes raw short samples.
     */
    interface View extends IViewDelegate<Presenter> {

        /**
         * 显示播放视图
         */
        void showPlayingView();

        /**
         * 显示停止视图
         */
        void showPauseView();

        /**
         * 显示播放进度
         * @param duration 播放进度
         */
        void showPlayProgress(long duration);

        /**
         * 绑定树洞
         * @param feed 树洞
         */
        void bindFeed(FeedShipBrief feed);

        /**
         * 显示音频波形
         * @param waves 波形数据数组
         */
        void showAudioWare(short[] waves);
    }

    /**
     * seekSong takes an int progress, while the view is given a long.
     */
    interface Presenter extends IPresenterDelegate<View> {

        /**
         * 切换播放状态
         */
        void switchPlayStatus();

        /**
         * 播放
         */
        void playSong();

        /**
         * 停止播放
         */
        void pauseSong();

        /**
         * 定位播放进度
         *
         * @param progress 播放进度
         */
        void seekSong(int progress);

        /**
         * 倍速播放
         */
        void speedSong();

        /**
         * 后退重播
         */
        void retreatSong();
    }
}
