/*
 * Keeps the random update loop but takes its peak and floor from audio samples. setBuffer splits
 * the samples into one bin per bar and takes a level from each bin. It scales that level against
 * center with a square root and keeps the largest and smallest results as getMax and getMin for
 * the next updateBuffer.
 */
package com.zennora.mask.comm.widget.wave;

import java.util.Random;

public class TransformGenerator extends RandomGenerator {

    private float max;
    private float min;
    private Random random = new Random();

    public TransformGenerator(AudioWaveView audioWaveView) {
        super(audioWaveView);
    }

    @Override public float getMax() {
        return max;
    }

    @Override public float getMin() {
        return min;
    }

    public TransformGenerator setBuffer(short[] buffer, int bufferSize, float center) {
        // Bad input leaves the previous max and min as they were.
        if (buffer == null || bufferSize <= 0 || center <= 0) {
            return this;
        }

        // Set to opposite extremes so the first bin sets both; if no bin has samples, max stays 0
        // and min stays 1.
        max = 0;
        min = 1;

        int position = 0;
        // With 1000 samples and 15 bars each bin is about 66.67 samples wide: bar 0 reads 0..65,
        // and bar 1 ends before floor(133.33) = 133.
        float bin = bufferSize * 1.0f / audioWaveView.getCount();
        for (int i = 0; i < audioWaveView.getCount(); i++) {
            int start = position;
            int end = (int) Math.floor(bin * (i + 1));
            if (end > bufferSize) {
                end = bufferSize;
            }

            // occasionally take the minimum of the bin instead of its first sample
            boolean isMin = random.nextFloat() < 0.2f;
            // On the non-minimum branch, keyValue ends as the first sample's magnitude.
            int keyValue = Integer.MAX_VALUE;
            boolean has = false;

            for (int j = start; j < end; j++) {
                int value = Math.abs(buffer[j]);
                if (isMin) {
                    keyValue = Math.min(keyValue, value);
                } else if (keyValue == Integer.MAX_VALUE) {
                    keyValue = value;
                }

                has = true;
            }

            position = (int) (position + bin);

            if (!has) {
                continue;
            }

            // Clamping to 1..center keeps the ratio below in (0, 1].
            if (keyValue <= 0) {
                keyValue = 1;
            }

            if (keyValue > center) {
                keyValue = (int) center;
            }

            // The square root lifts quiet levels: with center 10000, a level of 2500 gives 0.5 and
            // 100 gives 0.1.
            float draw = (float) (Math.pow(keyValue, 0.5) / Math.pow(center, 0.5));
            max = Math.max(max, draw);
            min = Math.min(min, draw);
        }

        return this;
    }
}
