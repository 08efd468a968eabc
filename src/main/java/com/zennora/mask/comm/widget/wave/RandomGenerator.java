/*
 * Moves the bars with fresh random targets every UPDATE_INTERVAL ms. onStart posts a runnable on
 * the view that refills the buffer, sets animated targets and posts itself again while bound.
 * onStop, which unbinding also calls, removes it. Subclasses change the levels by overriding
 * updateBuffer, getMax or getMin.
 */
package com.zennora.mask.comm.widget.wave;

import com.zennora.mask.comm.util.BezierUtil;

import java.util.Random;

public class RandomGenerator extends AbstractGenerator {

    private static final int UPDATE_INTERVAL = 60;

    protected Random random = new Random();
    protected float[] buffer;
    /**
     * Posts itself again only while bound, so an unbind ends the loop.
     */
    private Runnable updateRunnable = () -> {
        update();
        if (isBind()) {
            postUpdate();
        }
    };

    public RandomGenerator(AudioWaveView audioWaveView) {
        super(audioWaveView);
    }

    private void update() {
        if (!isBind()) {
            return;
        }

        updateBuffer();

        for (int i = 0; i < audioWaveView.getCount() && i < buffer.length; i++) {
            audioWaveView.setTarget(i, buffer[i], true);
        }

        audioWaveView.postInvalidate();
    }

    void cancelUpdate() {
        audioWaveView.removeCallbacks(updateRunnable);
    }

    /**
     * Keeps the peak in 0.5..1: a draw of 0.2 becomes 0.6, while 0.7 is used as it is.
     */
    protected float getMax() {
        float max = random.nextFloat();
        if (max < 0.5f) {
            max = 0.5f + max / 2;
        }
        return max;
    }

    protected float getMin() {
        return 0.f;
    }

    @Override public void onStart() {
        if (!isBind()) {
            return;
        }

        // Removing first means starting twice leaves only one pending runnable.
        cancelUpdate();
        postUpdate();
    }

    @Override public void onStop() {
        cancelUpdate();
    }

    void postUpdate() {
        audioWaveView.postDelayed(updateRunnable, UPDATE_INTERVAL);
    }

    /**
     * Reallocates when the bar count changed, then passes the buffer with this round's max and min
     * to BezierUtil.random.
     */
    protected void updateBuffer() {
        if (buffer == null || buffer.length != audioWaveView.getCount()) {
            buffer = new float[audioWaveView.getCount()];
        }

        BezierUtil.random(buffer, getMax(), getMin());
    }
}
