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

    /**
     * Writes what is recorded so far to an MP3 at path (pausing first); recording can resume
     * afterwards. Answers with onRecordFlush, or onRecordError when the file can't be written.
     */
    void flush(String path);

    void delete();

    long getDuration();

    int[] getWave();

    void setRecordListener(RecordListener listener);

    void setMode(int mode);

    void setMaxDuration(long maxDuration);

    /**
     * The FINISH_* codes travel under EXTRA_CODE with the STOP state.
     */
    interface RecordListener {
        String EXTRA_PATH = "path";
        String EXTRA_BUFFER = "buffer";
        String EXTRA_SIZE = "size";
        String EXTRA_CODE = "code";
        String EXTRA_REQUEST = "request_transaction";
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

        /**
         * The RMS amplitude of each buffer read; also handed on as a float to the newer callback.
         */
        default void onRecordVolume(int volume) {
            onRecordVolume((float) volume);
        }

        default void onRecordVolume(float volume) {
        }

        /**
         * EXTRA_REQUEST holds the request that failed.
         */
        default void onRecordError(Bundle data) {
        }

        /**
         * EXTRA_PATH holds the file that flush wrote.
         */
        default void onRecordFlush(Bundle data) {
        }

        /**
         * Only the first size entries of buffer are valid.
         */
        void onRecordBuffer(short[] buffer, int size);

        void onRecordDelete(Bundle data);
    }
}
