package com.zennora.mask.publish.page.contract;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.mvp.contract.IPlayPresenter;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

import java.util.List;

/**
 * Contract of the screen that plays a recorded clip back before it is published with a text.
 */
public interface AudioConfirmContract {

    interface AudioConfirmPresenter extends IViewDelegate<AudioConfirmCallback> {

        void bindFeed(FeedBrief feed);

        /**
         * waves are the volumes read while recording, spread over duration milliseconds.
         */
        void setWaves(long duration, List<Float> waves);

        String getContent();

        void setProgress(long position);

        void showPlaying();

        void showPaused();
    }

    interface AudioConfirmCallback extends IPlayPresenter<AudioConfirmPresenter> {

        boolean isPlaying();

        void togglePlay();

        void onViewReady();

        void seekTo(long position);

        void chooseCave();

        void publish();
    }
}
