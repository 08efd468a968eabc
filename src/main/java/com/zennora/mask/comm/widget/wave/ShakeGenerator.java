/*
 * Keeps the random update loop but sets each bar to a small jitter level picked from a table,
 * ignoring getMax and getMin.
 */
package com.zennora.mask.comm.widget.wave;

public class ShakeGenerator extends RandomGenerator {

    /**
     * Eight of eleven entries are zero, so on a given tick a bar sits at minimum height with odds
     * of eight in eleven.
     */
    private static float[] option = new float[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0.05f, 0.05f, 0.1f
    };

    public ShakeGenerator(AudioWaveView audioWaveView) {
        super(audioWaveView);
    }

    @Override protected void updateBuffer() {
        if (buffer == null || buffer.length != audioWaveView.getCount()) {
            buffer = new float[audioWaveView.getCount()];
        }

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = option[random.nextInt(option.length)];
        }
    }
}
