/*
 * Runs the capture-and-encode cycle on the looper it is built with. The *Async methods only queue
 * messages, handleMessage dispatches them to private steps, and most steps answer by posting a
 * result code to the callback handler. Recording is a loop of READ messages that the handler sends
 * to itself, one AudioRecord buffer per message, until pause removes the pending one. On start,
 * state moves from IDLE through PAUSED to RECORDING. Pause and resume switch between RECORDING and
 * PAUSED, stop returns to IDLE, and destroy moves to DESTROYED, from which nothing leads out. Each
 * resume opens a RecordSegment, and duration and the wave bars are derived from the list of
 * segments.
 */
package com.zennora.mp3recorderlib.mp3;

import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zennora.mp3recorderlib.IAudioRecorder.RecordListener;
import com.zennora.mp3recorderlib.RecordConfig;
import com.zennora.mp3recorderlib.utils.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class RecordHandler extends Handler {
    /**
     * Codes 1 to 5 are also the result codes that Mp3Recorder switches on, so a request and its
     * answer share a number. Codes 100 to 103 carry other results and requests, and 1000 drives
     * the private read loop.
     */
    static final int TRANSACTION_INIT = 0;

    static final int TRANSACTION_START = 1;

    static final int TRANSACTION_RESUME = 2;

    static final int TRANSACTION_PAUSE = 3;

    static final int TRANSACTION_STOP = 4;

    static final int TRANSACTION_DESTROY = 5;

    static final int TRANSACTION_DELETE = 100;

    static final int TRANSACTION_BUFFER = 101;

    static final int TRANSACTION_FLUSH = 102;

    static final int TRANSACTION_ERROR = 103;

    private static final int TRANSACTION_READ = 1000;

    private Handler callback;

    /**
     * These are instance fields used as constants, and state only ever holds one of these four
     * values.
     */
    private int STATE_IDLE = 0;
    private int STATE_RECORDING = 1;
    private int STATE_PAUSED = 2;
    private int STATE_DESTROYED = 3;

    /**
     * The target file of the current recording, or null or empty for a memory-only recording.
     * callback() adds it as EXTRA_PATH to every outgoing bundle that lacks one.
     */
    private String mPath;
    private AudioRecord mAudioRecord = null;
    private int mBufferSize;
    private short[] mPCMBuffer;
    private byte[] mMp3Buffer;
    /**
     * Open only while recording to a file. A null here is how read() tells a memory-only recording
     * from a file recording.
     */
    private FileOutputStream mFileOutputStream;

    /**
     * Buffer sizes are rounded up to a multiple of this many frames, and the position notification
     * period uses the same number.
     */
    private static final int FRAME_COUNT = 160;

    /**
     * One segment is created per resume. In segmentation mode segments hold the PCM to encode
     * later, and in both modes they supply the duration and the wave data.
     */
    private List<RecordSegment> segments = new ArrayList<>();
    private RecordSegment curSegment;

    private int mode = RecordConfig.MODE_CONTINUATION;
    private long maxDuration = Long.MAX_VALUE;

    private int[] wave = new int[15];
    private long duration = 0;

    private int state = STATE_IDLE;

    RecordHandler(Looper looper, Handler callback) {
        super(looper);
        this.callback = callback;
    }

    /**
     * Runs on the recording thread. The main-thread handler receives the message later.
     */
    private void callback(int transcation, Bundle data) {
        final Message msg = Message.obtain();
        msg.what = transcation;
        if (!data.containsKey(RecordListener.EXTRA_PATH)) data.putString(RecordListener.EXTRA_PATH, mPath);
        msg.setData(data);
        callback.sendMessage(msg);
    }

    /**
     * Removes the most recent segment, and only while paused. The previous segment becomes
     * current, so repeated calls remove segments from the end until none is left.
     */
    private void delete() {
        if (state != STATE_PAUSED) return;
        if (curSegment == null) return;
        segments.remove(curSegment);
        curSegment = segments.size() > 0 ? segments.get(segments.size() - 1) : null;
        updateDuration();
        callback(TRANSACTION_DELETE, new Bundle());
    }

    /**
     * state becomes DESTROYED, which start() never accepts, so the handler cannot be used again.
     * If close fails, the error is printed and the stream reference is kept.
     */
    private void destroy() {
        state = STATE_DESTROYED;
        segments.clear();
        curSegment = null;
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
                mFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LameUtil.close();
        callback(TRANSACTION_DESTROY, new Bundle());
    }

    /**
     * Drains the bytes the encoder still holds into mMp3Buffer and appends them to the current
     * stream, if one is open. Every file is finished with this call.
     */
    private void flush() {
        int flushResult = LameUtil.flush(mMp3Buffer);
        if (flushResult > 0 && mFileOutputStream != null) {
            try {
                mFileOutputStream.write(mMp3Buffer, 0, flushResult);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the segments so far into a new file at path; the recording stays paused and can go
     * on. Segmentation mode only: in continuation mode no samples are kept.
     */
    private void flush(String path) {
        // Flushing during a recording pauses first, so a PAUSE callback is posted before the FLUSH
        // one.
        if (state == STATE_RECORDING) {
            pause(new Bundle());
        }
        if (state != STATE_PAUSED) return;
        final Bundle data = new Bundle();
        // The recording's own stream is set aside and restored in finally. segment.flush() and
        // flush() therefore write into the new file, and the original file, if any, continues
        // afterwards.
        FileOutputStream recording = mFileOutputStream;
        try {
            mFileOutputStream = new FileOutputStream(path);
            for (RecordSegment segment : segments) {
                segment.flush(this);
            }
            flush();
            mFileOutputStream.close();
            data.putString(RecordListener.EXTRA_PATH, path);
        } catch (IOException e) {
            e.printStackTrace();
            data.putInt(RecordListener.EXTRA_REQUEST, TRANSACTION_FLUSH);
        } finally {
            mFileOutputStream = recording;
        }
        // The code is chosen before callback() runs, so it reflects only whether the try block
        // finished. callback() then adds mPath to the error bundle as well.
        callback(data.containsKey(RecordListener.EXTRA_PATH) ? TRANSACTION_FLUSH : TRANSACTION_ERROR, data);
    }

    private void init() {
        // Runs once: the init message is queued before any other request, and this guard skips a
        // second call.
        if (mAudioRecord != null) return;
        initAudioRecord();
        initMp3Lame();
    }

    private void initAudioRecord() {
        mBufferSize = AudioRecord.getMinBufferSize(RecordConfig.DEFAULT_SAMPLING_RATE,
                RecordConfig.DEFAULT_CHANNEL_CONFIG,
                RecordConfig.DEFAULT_AUDIO_FORMAT.getAudioFormat());

        // Ensure that mBufferSize % FRAME_COUNT*PCMFormat.bytesPerFrame == 0
        int bytesPerFrame = RecordConfig.DEFAULT_AUDIO_FORMAT.getBytesPerFrame();
        // Rounds the frame count up to a multiple of FRAME_COUNT. For example, with a 3584-byte
        // minimum and 2 bytes per frame, 1792 frames become 1920, the buffer becomes 3840 bytes,
        // and the MP3 buffer becomes 7200 + 3840 × 2 × 1.25 = 16800 bytes.
        int bufferFrameCount = mBufferSize / bytesPerFrame;
        if (bufferFrameCount % FRAME_COUNT != 0) {
            bufferFrameCount += (FRAME_COUNT - bufferFrameCount % FRAME_COUNT);
            mBufferSize = bufferFrameCount * bytesPerFrame;
        }

        // Ensure that mMp3Buffer >= 7200bytes + 1.25 * mBufferSize
        mMp3Buffer = new byte[(int) (7200 + mBufferSize * 2 * 1.25)];
        mAudioRecord = new AudioRecord(RecordConfig.DEFAULT_AUDIO_SOURCE,
                RecordConfig.DEFAULT_SAMPLING_RATE,
                RecordConfig.DEFAULT_CHANNEL_CONFIG,
                RecordConfig.DEFAULT_AUDIO_FORMAT.getAudioFormat(),
                mBufferSize);
        // The PCM array length equals the buffer's byte count, and readData requests that many
        // samples on every read.
        mPCMBuffer = new short[mBufferSize];

        mAudioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord recorder) {

            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {

            }
        }, this);
        mAudioRecord.setPositionNotificationPeriod(FRAME_COUNT);
    }

    /**
     * Configures the shared encoder once, passing the sampling rate as both input and output rate,
     * one input channel, 128 kbps and quality 7.
     */
    private void initMp3Lame() {
        LameUtil.init(RecordConfig.DEFAULT_SAMPLING_RATE, RecordConfig.DEFAULT_LAME_IN_CHANNEL,
                RecordConfig.DEFAULT_SAMPLING_RATE, RecordConfig.DEFAULT_LAME_MP3_BIT_RATE,
                RecordConfig.DEFAULT_LAME_MP3_QUALITY);
    }

    private void pause(Bundle data) {
        if (state != STATE_RECORDING) return;
        if (curSegment == null) return;
        // Removing the pending READ message ends the capture loop at once.
        removeMessages(TRANSACTION_READ);
        mAudioRecord.stop();
        // Closing the segment fixes its duration, so time spent paused is never counted.
        curSegment.finishTime = System.currentTimeMillis();
        updateDuration();
        state = STATE_PAUSED;
        callback(TRANSACTION_PAUSE, data);
    }

    /**
     * A full-duration stop takes precedence over a read or write error. A read of 0 samples keeps
     * the loop going.
     */
    private void read() {
        if (state != STATE_RECORDING) return;
        // One buffer is handled per message. The duration and wave are updated before the limit
        // check, so the check includes the time up to this buffer.
        int readSize = readData();
        updateDuration();
        updateWave();
        if (duration >= maxDuration && mFileOutputStream == null) {
            // A recording kept in memory pauses when full, with the full code, so it can be flushed.
            final Bundle data = new Bundle();
            data.putInt(RecordListener.EXTRA_CODE, RecordListener.FINISH_FULL);
            pause(data);
        } else if (duration >= maxDuration) {
            stop(RecordListener.FINISH_FULL);
        } else {
            if (readSize < 0) {
                stop(RecordListener.FINISH_ERROR);
            }else {
                // Re-queues the next read. Pause, stop and flush requests that are already queued
                // get handled between two reads.
                sendEmptyMessage(TRANSACTION_READ);
            }
        }
    }

    /**
     * Continuation mode encodes straight to the file, and a failed write returns -1. Segmentation
     * mode stores a copy in the current segment, and nothing is stored if there is none.
     */
    private int readData() {
        // A negative value is an AudioRecord error. It passes unchanged to read(), which stops
        // with FINISH_ERROR.
        int readSize = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
        if (readSize > 0) {
            final Bundle data = new Bundle();
            // A clone goes to the main thread because the next read on this thread overwrites
            // mPCMBuffer.
            data.putShortArray(RecordListener.EXTRA_BUFFER, mPCMBuffer.clone());
            data.putInt(RecordListener.EXTRA_SIZE, readSize);
            callback(TRANSACTION_BUFFER, data);
            if (mode == RecordConfig.MODE_CONTINUATION) {
                readSize = processData(mPCMBuffer, readSize);
            } else if (curSegment != null) {
                curSegment.addData(mPCMBuffer, readSize);
            }
        }
        return readSize;
    }

    private void resume() {
        if (state != STATE_PAUSED) return;
        mAudioRecord.startRecording();
        // Each resume opens a new segment timed by the wall clock, so the duration is the sum of
        // the intervals between each resume and its pause.
        curSegment = new RecordSegment();
        curSegment.startTime = System.currentTimeMillis();
        segments.add(curSegment);
        updateDuration();
        state = STATE_RECORDING;
        callback(TRANSACTION_RESUME, new Bundle());
        // Starts the READ loop that pause later cancels.
        sendEmptyMessage(TRANSACTION_READ);
    }

    /**
     * An empty path records to memory only (flush writes the file). Silently does nothing, with no
     * callback, if the file can't be opened.
     */
    private void start(String path, int mode, long maxDuration) {
        // Only acts from IDLE. It is ignored while recording or paused, and after destroy.
        if (state != STATE_IDLE) return;
        if (!TextUtils.isEmpty(path)) try {
            File file = new File(path);
            file.delete();
            mFileOutputStream = new FileOutputStream(path);
            mPath = path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
        mPath = path;
        this.mode = mode;
        this.maxDuration = maxDuration;
        // Sets PAUSED so that resume(), which requires it, can open the first segment. The START
        // callback is posted before the RESUME callback that follows.
        state = STATE_PAUSED;
        duration = 0;
        callback(TRANSACTION_START, new Bundle());
        resume();
    }

    /**
     * Does nothing unless recording or paused, so a second stop posts nothing. In segmentation
     * mode every stored segment is encoded here, while in continuation mode the file already holds
     * the MP3. Both modes end with the encoder flush.
     */
    private void stop(int code) {
        if (state == STATE_RECORDING) {
            pause(new Bundle());
        }
        if (state == STATE_PAUSED) {
            updateDuration();
            if (mode == RecordConfig.MODE_SEGMENTATION) try {
                for (RecordSegment segment : segments) {
                    segment.flush(this);
                }
            } catch (IOException e) {
                // A failed segment write changes the code to FINISH_ERROR, but the cleanup below
                // still runs.
                code = RecordListener.FINISH_ERROR;
            }
            flush();
            curSegment = null;
            segments.clear();
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                    mFileOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            state = STATE_IDLE;
            final Bundle data = new Bundle();
            data.putInt(RecordListener.EXTRA_CODE, code);
            callback(TRANSACTION_STOP, data);
        }
    }

    /**
     * The open segment counts up to the current time, so the value grows while recording.
     */
    private void updateDuration() {
        long duration = 0;
        for (RecordSegment s : segments) {
            duration += s.getDuration();
        }
        this.duration = duration;
    }

    /**
     * Splits the 15 bars among segments by their share of the time, rounding each count up. For
     * example, segments of 3 s and 1 s get ceil(11.25) = 12 and ceil(3.75) = 4 bars, and writes
     * past index 14 are dropped. With a zero total, a zero-length segment's share is NaN, its
     * count becomes 0, and it writes nothing.
     */
    private void updateWave() {
        updateDuration();
        for (int i = 0; i < wave.length; i++) {
            // Bars that no segment reaches stay at 0.
            wave[i] = 0;
        }
        int w = 0;
        for (RecordSegment s : segments) {
            float p = s.getDuration() * 1.0f / duration;
            int count = (int) Math.ceil(p * wave.length);
            s.getWave(count, w, wave);
            w += count;
        }
    }

    void deleteAsync() {
        sendEmptyMessage(TRANSACTION_DELETE);
    }

    void destroyAsync() {
        sendEmptyMessage(TRANSACTION_DESTROY);
    }

    long getDuration() {
        return duration;
    }

    int[] getWave() {
        return wave;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TRANSACTION_INIT:
                init();
                break;
            case TRANSACTION_START:
                final Bundle data = msg.getData();
                // These keys must match the ones startAsync writes.
                start(data.getString("path"), data.getInt("mode"), data.getLong("maxDuration"));
                break;
            case TRANSACTION_RESUME:
                resume();
                break;
            case TRANSACTION_PAUSE:
                // Only pause requests are filtered here, using the mode from the latest start,
                // which is continuation before any start. pause() itself is still reached from
                // stop, flush and the limit check in either mode.
                if (mode != RecordConfig.MODE_SEGMENTATION) break;
                pause(new Bundle());
                break;
            case TRANSACTION_STOP:
                stop(RecordListener.FINISH_OK);
                break;
            case TRANSACTION_DESTROY:
                destroy();
                break;
            case TRANSACTION_READ:
                read();
                break;
            case TRANSACTION_DELETE:
                delete();
                break;
            case TRANSACTION_FLUSH:
                flush(msg.getData().getString("path"));
                break;
        }
    }

    void initAsync() {
        sendEmptyMessage(TRANSACTION_INIT);
    }

    void pauseAsync() {
        sendEmptyMessage(TRANSACTION_PAUSE);
    }

    /**
     * Shared by the live continuation path and by RecordSegment.flush, so both write through
     * whatever stream is current at the time.
     */
    int processData(short[] buffer, int readSize) {
        // The same buffer is passed as left and right input because capture is mono. Returns
        // readSize unchanged, or -1 when the file can't be written.
        int result = LameUtil.encode(buffer, buffer, readSize, mMp3Buffer);
        // Writes only when the encoder returned bytes and a stream is open. Otherwise any encoded
        // output is dropped.
        if (result > 0 && mFileOutputStream != null)
            try {
                mFileOutputStream.write(mMp3Buffer, 0, result);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        return readSize;
    }

    void resumeAsync() {
        sendEmptyMessage(TRANSACTION_RESUME);
    }

    /**
     * The parameters travel in a bundle under "path", "mode" and "maxDuration", the keys that
     * handleMessage reads back.
     */
    void startAsync(String path, int mode, long maxDuration) {
        final Message msg = Message.obtain();
        msg.what = TRANSACTION_START;
        final Bundle data = new Bundle();
        data.putString("path", path);
        data.putInt("mode", mode);
        data.putLong("maxDuration", maxDuration);
        msg.setData(data);
        sendMessage(msg);
    }

    void stopAsync() {
        sendEmptyMessage(TRANSACTION_STOP);
    }

    void flushAsync(String path) {
        final Message msg = Message.obtain();
        msg.what = TRANSACTION_FLUSH;
        final Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        sendMessage(msg);
    }
}
