/*
 * Records from the fake microphone with an Mp3Recorder in segmentation mode, then checks what it
 * reports to its RecordListener and what it writes to disk. The shared listener appends each state
 * it gets to events, with the finish code right after STOP, plus the marker strings "delete",
 * "flush" and "error". await polls that list while running the main looper. Each step waits for
 * its event before the next call is made, and the counts passed to await add up over a test. The
 * first test then walks the MP3 frame by frame and checks that its length in frames matches the
 * recorded duration.
 */
package com.zennora.mp3recorderlib.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.zennora.mp3recorderlib.FakeMicrophone;
import com.zennora.mp3recorderlib.IAudioRecorder.RecordListener;
import com.zennora.mp3recorderlib.RecordConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Segment recording (reads of the shadow's buffer last 0.5 s each) from the microphone through pause,
 * resume and delete into an MP3 file.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp3RecorderTest {

    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list and
     * await counts from zero.
     */
    private final List<Object> events = new ArrayList<>();
    private final RecordListener listener = new RecordListener() {
        @Override
        public void onRecordState(State state, Bundle data) {
            events.add(state);
            // The finish code is added right after STOP, and the first test reads it as the
            // element that follows.
            if (state == State.STOP) events.add(data.getInt(EXTRA_CODE));
        }

        @Override
        public void onRecordVolume(int volume) {
        }

        @Override
        public void onRecordBuffer(short[] buffer, int size) {
        }

        @Override
        public void onRecordDelete(Bundle data) {
            events.add("delete");
        }

        @Override
        public void onRecordFlush(Bundle data) {
            events.add("flush");
        }

        @Override
        public void onRecordError(Bundle data) {
            events.add("error");
        }
    };

    @Test
    public void segmentsAreEncodedIntoAnMp3OfTheirDuration() throws Exception {
        FakeMicrophone.install();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp3");
        Mp3Recorder recorder = new Mp3Recorder();
        recorder.setMode(RecordConfig.MODE_SEGMENTATION);
        recorder.setMaxDuration(60000);
        recorder.setRecordListener(listener);

        recorder.start(file.getPath());
        // RESUME counts go up with each call: #1 after start, then #2 and #3 after the two resume
        // calls; PAUSE counts rise the same way.
        await(RecordListener.State.RESUME, 1);
        Thread.sleep(700);
        recorder.pause();
        await(RecordListener.State.PAUSE, 1);
        recorder.resume();
        await(RecordListener.State.RESUME, 2);
        Thread.sleep(700);
        recorder.pause();
        await(RecordListener.State.PAUSE, 2);
        recorder.resume();
        await(RecordListener.State.RESUME, 3);
        Thread.sleep(200);
        recorder.pause();
        await(RecordListener.State.PAUSE, 3);
        long withThird = recorder.getDuration();
        recorder.delete();
        await("delete", 1);
        // Only about 200 ms pass between the third resume and the pause, yet deleting that segment
        // must take at least 400 ms off the duration; the class comment puts each read at 0.5 s.
        assertTrue("third segment dropped", withThird - recorder.getDuration() >= 400);
        recorder.stop();
        await(RecordListener.State.STOP, 1);
        assertEquals(RecordListener.FINISH_OK, events.get(events.indexOf(RecordListener.State.STOP) + 1));

        long duration = recorder.getDuration();
        // Two segments of about 700 ms each give the lower bound 700 + 700 = 1400 ms.
        assertTrue("duration " + duration, duration > 1400 && duration < 2800);
        byte[] mp3 = Files.readAllBytes(file.toPath());
        int frames = 0;
        int p = 0;
        for (; p < mp3.length; frames++) {
            // Packs the first three header bytes into the top of an int; the low byte stays zero
            // because none of the checked fields lies there.
            int h = ((mp3[p] & 0xFF) << 24) | ((mp3[p + 1] & 0xFF) << 16) | ((mp3[p + 2] & 0xFF) << 8);
            // Bits 31 to 21 are the 11-bit frame sync; the mask 0xFFE clears bit 20, so only the
            // sync bits are compared.
            assertEquals("frame sync at " + p, 0xFFE, (h >>> 20) & 0xFFE);
            // Bits 20 to 17 hold version 11 (MPEG-1) and layer 01 (Layer III), which together read
            // 0b1101 = 0xD.
            assertEquals("MPEG-1 layer III", 0xD, (h >>> 17) & 0xF);
            // Bits 15 to 12 index the MPEG-1 Layer III bitrate table, given in kbit/s.
            int bitrate = new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}[(h >>> 12) & 0xF];
            assertEquals("44100 Hz", 0, (h >>> 10) & 3);
            // Frame length in bytes is 144 × bitrate / sample rate, plus the padding bit 9; for
            // example, 128 kbit/s gives 144000 × 128 / 44100 = 417, or 418 when padded.
            p += 144000 * bitrate / 44100 + ((h >>> 9) & 1);
        }
        // The last frame must end exactly at the end of the file, with no partial frame and no
        // other bytes after it.
        assertEquals("whole frames", mp3.length, p);
        // Each MPEG-1 Layer III frame holds 1152 samples; for example, 80 frames give 80 × 1152 ×
        // 1000 / 44100 = 2089 ms.
        long mp3Duration = frames * 1152L * 1000 / RecordConfig.DEFAULT_SAMPLING_RATE;
        assertTrue("mp3 " + mp3Duration + " ms, recorded " + duration, Math.abs(mp3Duration - duration) < 300);
        recorder.destroy();
        await(RecordListener.State.DESTROY, 1);
    }

    /** Flushing onto a full disk (the kernel's /dev/full) answers with an error, not a written file. */
    @Test
    public void aFlushOntoAFullDiskIsAnError() throws Exception {
        FakeMicrophone.install();
        Mp3Recorder recorder = new Mp3Recorder();
        recorder.setMode(RecordConfig.MODE_SEGMENTATION);
        recorder.setMaxDuration(60000);
        recorder.setRecordListener(listener);

        recorder.start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp3").getPath());
        await(RecordListener.State.RESUME, 1);
        Thread.sleep(700);
        recorder.flush("/dev/full");
        // The test waits for the error first, so a missing flush event means none was sent, not
        // that it had not arrived yet.
        await("error", 1);
        assertFalse(events.contains("flush"));
        recorder.destroy();
        await(RecordListener.State.DESTROY, 1);
    }

    /**
     * Tries up to 500 rounds with a 10 ms sleep each, roughly 5 s, then fails and lists what did
     * arrive. Events match by equals, so states, marker strings and finish codes all count.
     */
    private void await(Object event, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Runs whatever is queued on the main looper, so any listener calls waiting there
            // reach events before the count is taken.
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (Object e : events) if (e.equals(event)) seen++;
            if (seen >= count) return;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + event + " #" + count + " in " + events);
    }
}
