/*
 * Holds one stretch of a recording from a resume to its pause: the wall-clock start and finish
 * times and, in segmentation mode, copies of every PCM buffer read during it. RecordHandler
 * encodes the stored chunks through its processData at stop or flush, and samples them for the
 * wave bars.
 */
package com.zennora.mp3recorderlib.mp3;

import com.zennora.mp3recorderlib.RecordConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

class RecordSegment {
    long startTime = 0;
    /**
     * A value of 0 means the segment is still open, so getDuration measures up to the current
     * time.
     */
    long finishTime = 0;

    private List<short[]> dataList = new ArrayList<>();
    private Random random = new Random();

    void addData(short[] data, int size) {
        // Copies only the first size samples, so the handler can reuse its read buffer.
        dataList.add(Arrays.copyOf(data, size));
    }

    /**
     * Encodes stored chunks in capture order; throws when the file can't be written.
     */
    void flush(RecordHandler handler) throws IOException {
        for (short[] data : dataList) {
            if (handler.processData(data, data.length) < 0) throw new IOException("mp3 write failed");
        }
    }

    long getDuration() {
        long duration = (finishTime == 0 ? System.currentTimeMillis() : finishTime) - startTime;
        if (duration < 0) duration = 0;
        return duration;
    }

    /**
     * Takes every c-th chunk starting at index c-1, where c = chunks / count, and turns the
     * chunk's first sample into a bar of at most 61. For example, a sample of 3250 gives 3250 /
     * 6500 × 61 = 30.5, which becomes 30. Bars of 6.1 or less are replaced by random values below
     * 30. Fewer chunks than count give c = 0 and no bars.
     */
    void getWave(int count, int pos, int[] wave) {
        if (count <= 0 || pos < 0) return;
        int c = dataList.size() / count;
        int i = c - 1;
        while (i >= 0 && i < dataList.size() && pos >= 0 && pos < wave.length) {
            short[] data = dataList.get(i);
            if (data.length > 0) {
                float p = Math.abs(data[0]) / RecordConfig.PCM_WAVE_RATE * 61;
                if (p > 61) {
                    p = 61;
                }
                if (p <= 6.1) {
                    p = random.nextFloat() * 30;
                }
                wave[pos] = (int) p;
                pos += 1;
                i += c;
            }
        }
    }
}
