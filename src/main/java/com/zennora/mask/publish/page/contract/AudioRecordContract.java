package com.zennora.mask.publish.page.contract;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mp3recorderlib.IAudioRecorder;

/**
 * Contract of the segment recording screen: the view pulls the duration from the presenter and is
 * told of each recorder state and volume.
 */
public interface AudioRecordContract {

    interface AudioRecordView extends IViewDelegate<AudioRecordCallback> {

        void bindFeed(FeedBrief feed);

        void updateDuration();

        void showRecording();

        void showPaused();

        void showStopped();

        void reset();

        void addVolume(float volume);

        void removeSegment();

        void showRecordError();
    }

    interface AudioRecordCallback extends IPresenterDelegate<AudioRecordView> {

        void startRecord();

        void pauseRecord();

        void deleteSegment();

        void completeRecord();

        void selectCave();

        long getRecordDuration();

        boolean isRecording();

        boolean isSaving();

        IAudioRecorder.RecordListener.State getRecordState();
    }
}
