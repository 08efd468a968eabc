/*
 * MVP contract for recording an audio post. The view is told of recording state changes and
 * receives progress as a duration, a volume and raw sample buffers. The presenter pauses, resumes
 * or deletes the recording, reports whether it is running, handles selectCave and posts the feed.
 */
package com.zennora.mask.publish.page.contract;

import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface PublishAudioContract {

  interface View extends IViewDelegate<Presenter> {

    void bindFeed(FeedBrief feed);

    void onRecordPause();

    void onRecordResume();

    void onRecordReset();

    void onRecordFinished(long duration);

    void onRecordDelete();

    void onRecordDuration(long duration);

    void onRecordVolume(float v);

    void onRecordBuffer(short[] buffer, int length);
  }

  interface Presenter extends IPresenterDelegate<View> {

    void pause();

    void resume();

    void delete();

    boolean isRecording();

    void selectCave();

    void postFeed(FeedShipBrief feed);
  }
}
