package com.zennora.mp3recorderlib;

import android.os.Bundle;

/**
 * Commands are asynchronous; results arrive through RecordListener.
 */
public interface IAudioRecorder {

    void destroy();

    void start(String path);

    void pause();

    void resume();

    void stop();

    void delete();

    long getDuration();

    int[] getWave();

    void setRecordListener(RecordListener listener);

    void setMode(int mode);

    void setMaxDuration(long maxDuration);

    /**
     * RecordHandler fills the "buffer" and "size" bundles with string literals, which must stay
     * equal to EXTRA_BUFFER and EXTRA_SIZE. The FINISH_* codes travel under EXTRA_CODE with the
     * STOP state.
     */
    interface RecordListener {
        String EXTRA_PATH = "path";
        String EXTRA_BUFFER = "buffer";
        String EXTRA_SIZE = "size";
        String EXTRA_CODE = "code";
        int FINISH_OK = 0;
        int FINISH_FULL = 1;
        int FINISH_ERROR = 2;

        enum State {
            START,
            RESUME,
            PAUSE,
            STOP,
            DESTROY
        }

        void onRecordState(State state, Bundle data);

        void onRecordVolume(int volume);

        /**
         * Only the first size entries of buffer are valid.
         */
        void onRecordBuffer(short[] buffer, int size);

        void onRecordDelete(Bundle data);
    }
}
