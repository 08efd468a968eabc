/*
 * Base for generators that feed bar levels to an AudioWaveView. The view binds one at a time and
 * calls onStart and onStop from its running state and its window attachment.
 */
package com.zennora.mask.comm.widget.wave;

public abstract class AbstractGenerator {

    protected AudioWaveView audioWaveView;
    private boolean isBind = false;

    public AbstractGenerator(AudioWaveView audioWaveView) {
        this.audioWaveView = audioWaveView;
    }

    public boolean isBind() {
        return isBind;
    }

    void onBind() {
        isBind = true;
        if (!audioWaveView.isStopped() && audioWaveView.isAttached()) {
            onStart();
        }
    }

    abstract void onStart();

    abstract void onStop();

    void onUnBind() {
        isBind = false;

        onStop();
    }

    /**
     * Binds this generator in place of any other, then starts the view. onStart runs as soon as
     * the view is both running and attached.
     */
    public void start() {
        if (!isBind()) {
            audioWaveView.bind(this);
        }

        if (audioWaveView.isStopped()) {
            audioWaveView.start();
        }
    }
}
