/*
 * Pushes one fixed set of levels to the bars each time it starts, with no timer, so the bars hold
 * still until the next start, reattach or rebind.
 */
package com.zennora.mask.comm.widget.wave;

public class FrameGenerator extends AbstractGenerator {

    private static final int INIT_BUFFER[] = new int[] {
            30, 10, 50, 60, 90, 30, 50, 20, 40, 30, 80, 60, 10, 30, 20, 10, 40, 30, 50, 70,
            20
    };
    private static final int INIT_BUFFER_RATE = 100;

    private boolean animate;
    private int[] buffer;
    private int rate;

    public FrameGenerator(AudioWaveView audioWaveView) {
        super(audioWaveView);
    }

    private void update() {
        // Does nothing until a buffer with a positive rate is set.
        if (this.buffer == null || this.rate <= 0) {
            return;
        }

        for (int i = 0; i < audioWaveView.getCount() && i < buffer.length; i++) {
            // Each entry divided by rate gives the bar's wave, so 50 with rate 100 gives 0.5; bars
            // beyond the buffer length keep their wave.
            float wave = buffer[i] * 1.0f / rate;
            audioWaveView.setTarget(i, wave, animate);
        }

        audioWaveView.postInvalidate();
    }

    public FrameGenerator defaultBuffer(boolean animate) {
        buffer = INIT_BUFFER;
        rate = INIT_BUFFER_RATE;
        this.animate = animate;

        return this;
    }

    @Override void onStart() {
        if (!isBind()) {
            return;
        }

        update();
    }

    @Override void onStop() {

    }

    /**
     * Only stores the values; they are applied by onStart on bind, view start or reattach, not by
     * this call.
     */
    public FrameGenerator setBuffer(int[] buffer, int rate, boolean animate) {
        this.buffer = buffer;
        this.rate = rate;
        this.animate = animate;
        return this;
    }

}
