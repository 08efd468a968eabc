/*
 * Implements IAudioRecorder on top of a RecordHandler that runs on its own HandlerThread. Each
 * control call only queues a request. The handler posts its results to a Handler on the main
 * looper, and handleRecordMessage turns them into listener calls. Listener callbacks therefore run
 * on the main thread after the request has been processed, not during the call that asked for it.
 * The constructor queues the init message first, so it is handled before any later request. Mode
 * and maximum duration are only stored here and are handed to the handler when start is called.
 */
package com.zennora.mp3recorderlib.mp3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennora.mp3recorderlib.IAudioRecorder;
import com.zennora.mp3recorderlib.RecordConfig;

public class Mp3Recorder implements IAudioRecorder {

    private String TAG = getClass().getSimpleName();

    private RecordHandler recordHandler;
    private HandlerThread recordThread;
    private Handler mainHandler;

    /**
     * Read only when start is called, so a change made while recording affects the next recording
     * and not the current one.
     */
    private int mode = RecordConfig.MODE_CONTINUATION;
    private long maxDuration = Long.MAX_VALUE;

    /**
     * May be null or replaced at any time. Every callback site checks it before use.
     */
    private RecordListener mListener;

    public Mp3Recorder() {
        initHandler();
        recordHandler.initAsync();
    }

    /**
     * Computes the RMS amplitude. For example, a buffer {3, -4} with readSize 2 gives a sum of 25,
     * a mean of 12.5, and a volume of (int) 3.53 = 3. A readSize of 0 skips both callbacks. Each
     * square fits in an int, because a 16-bit sample squared is at most 1,073,741,824.
     */
    private void calculateRealVolume(short[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            double amplitude = sum / readSize;
            int volume = (int) Math.sqrt(amplitude);
            if (mListener != null) {
                mListener.onRecordVolume(volume);
                mListener.onRecordBuffer(buffer, readSize);
            }
        }
    }

    /**
     * Runs on the main thread and maps each result code to its listener method. Every bundle
     * arrives with an EXTRA_PATH key, because the handler's callback() adds one whenever it is
     * missing.
     */
    private void handleRecordMessage(Message msg) {
        switch (msg.what) {
            case RecordHandler.TRANSACTION_START:
                if (mListener != null) {
                    mListener.onRecordState(RecordListener.State.START, msg.getData());
                }
                break;
            case RecordHandler.TRANSACTION_RESUME:
                if (mListener != null) {
                    mListener.onRecordState(RecordListener.State.RESUME, msg.getData());
                }
                break;
            case RecordHandler.TRANSACTION_PAUSE:
                if (mListener != null) {
                    mListener.onRecordState(RecordListener.State.PAUSE, msg.getData());
                }
                break;
            case RecordHandler.TRANSACTION_STOP:
                if (mListener != null) {
                    mListener.onRecordState(RecordListener.State.STOP, msg.getData());
                }
                break;
            // The handler posts this only after it has released the recorder and encoder, so its
            // own work is finished. Quitting the looper drops any requests still queued behind it.
            case RecordHandler.TRANSACTION_DESTROY:
                if (recordThread != null) {
                    recordThread.quit();
                    recordThread = null;
                }
                if (mListener != null) {
                    mListener.onRecordState(RecordListener.State.DESTROY, msg.getData());
                }
                break;
            case RecordHandler.TRANSACTION_DELETE:
                if (mListener != null) {
                    mListener.onRecordDelete(msg.getData());
                }
                break;
            // The buffer is a copy made on the recording thread, so reading it here does not
            // overlap with the next capture.
            case RecordHandler.TRANSACTION_BUFFER:
                calculateRealVolume(msg.getData().getShortArray(RecordListener.EXTRA_BUFFER)
                        , msg.getData().getInt(RecordListener.EXTRA_SIZE));
                break;
            case RecordHandler.TRANSACTION_FLUSH:
                if (mListener != null) {
                    mListener.onRecordFlush(msg.getData());
                }
                break;
            case RecordHandler.TRANSACTION_ERROR:
                if (mListener != null) {
                    mListener.onRecordError(msg.getData());
                }
                break;
            default:

                break;
        }
    }

    /**
     * Each piece is created once. The RecordHandler is built on the new thread's looper and is
     * given mainHandler as the target for its results.
     */
    private void initHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleRecordMessage(msg);
                }
            };
        }
        if (recordThread == null) {
            recordThread = new HandlerThread("Mp3RecordThread");
            recordThread.start();
            recordHandler = new RecordHandler(recordThread.getLooper(), mainHandler);

        }

    }

    @Override
    public void delete() {
        recordHandler.deleteAsync();
    }

    @Override
    public void destroy() {
        recordHandler.destroyAsync();
    }

    /**
     * Returns the value the recording thread last computed. It grows while recording and counts
     * only the time between each resume and its pause.
     */
    @Override
    public long getDuration() {
        return recordHandler.getDuration();
    }

    @Override
    public int[] getWave() {
        return recordHandler.getWave();
    }

    /**
     * Has an effect only in segmentation mode. In continuation mode the handler ignores the
     * request and no PAUSE callback follows.
     */
    @Override
    public void pause() {
        recordHandler.pauseAsync();
    }

    @Override
    public void resume() {
        recordHandler.resumeAsync();
    }


    /**
     * Stores the limit plus 200 ms, so 60000 becomes 60200. The handler pauses or stops once the
     * summed segment time reaches that value.
     */
    @Override
    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration + 200;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setRecordListener(RecordListener listener) {
        this.mListener = listener;
    }

    /**
     * Sends the path together with the current mode and limit. An empty path makes the handler
     * keep the audio in memory instead of writing a file.
     */
    @Override
    public void start(final String path) {
        recordHandler.startAsync(path, mode, maxDuration);
    }

    @Override
    public void stop() {
        recordHandler.stopAsync();
    }

    @Override
    public void flush(String path) {
        recordHandler.flushAsync(path);
    }

}
