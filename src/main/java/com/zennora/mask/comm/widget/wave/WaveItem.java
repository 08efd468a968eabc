/*
 * Holds one bar's style and its wave, a fraction mapped to a height between the min and max line
 * heights. Generators call setTargetWave. A value without animation is applied at once; with
 * animation, a ValueAnimator updates wave and invalidates the view on each frame. Only one
 * animator runs at a time, and when it ends, a target that moved starts a new one.
 */
package com.zennora.mask.comm.widget.wave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

class WaveItem {

    private AudioWaveView view;
    /**
     * Non-null only while an animation runs; both listeners reset it to null on cancel or end.
     */
    private ValueAnimator animator;
    private RectF rectRight = new RectF();
    private Paint paint;
    private int lineColor;
    private float initLineHeight;
    private float minLineHeight;
    private float maxLineHeight;
    private float radius;
    private float wave = 0.f;
    private float targetWave = 0.f;
    private Random random = new Random();

    public WaveItem(AudioWaveView view) {
        this.view = view;
        this.paint = new Paint();
    }

    /**
     * A target change mid-animation does not restart it; onAnimationEnd picks up the latest target
     * instead.
     */
    private void animateToTarget() {
        if (animator != null) {
            return;
        }

        // Records the target this run heads for, so the end listener can tell whether it moved.
        float curTarget = targetWave;
        animator = ValueAnimator.ofFloat(wave, curTarget);

        // Duration grows with distance: 0.2 to 0.8 is 0.6 * 250 = 150 ms, while 0.5 to 0.6 gives
        // 25 ms, raised to 100.
        final long diff =
                (long) (Math.abs(curTarget - wave) * AudioWaveView.TIME_UNIT);
        final long diffAdd = diff < AudioWaveView.TIME_UNIT_MIN ? AudioWaveView.TIME_UNIT_MIN : diff;

        animator.setDuration(diffAdd);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                wave = (float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                animator = null;
            }

            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animator = null;
                // the target moved while animating; continue towards the new one
                if (curTarget != targetWave && targetWave >= 0) {
                    animateToTarget();
                }
            }
        });
        animator.start();
    }

    void onDraw(Canvas canvas, int l, int t, int r, int b) {
        // height is the offset to the vertical centre. With min 20 px, max 60 px and wave 0.5,
        // waveHeight is 40 px, drawn from centre-20 to centre+20.
        int height = (b - t) / 2;
        int waveHeight = (int) (minLineHeight + (maxLineHeight - minLineHeight) * wave);

        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(r - l);
        paint.setAntiAlias(true);

        rectRight.left = l;
        rectRight.top = t + height - waveHeight / 2;
        rectRight.right = r;
        rectRight.bottom = t + height + waveHeight / 2;
        canvas.drawRoundRect(rectRight, radius, radius, paint);
    }

    public void setInitLineHeight(float initLineHeight) {
        this.initLineHeight = initLineHeight;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setMaxLineHeight(float maxLineHeight) {
        this.maxLineHeight = maxLineHeight;
    }

    public void setMinLineHeight(float minLineHeight) {
        this.minLineHeight = minLineHeight;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setTargetWave(float wave, boolean animation) {
        // A value without animation jumps at once and leaves targetWave as it was, so a later
        // animated target equal to the old target is still ignored.
        if (!animation) {
            this.wave = wave;
            return;
        }

        // A repeated equal target returns early without touching the animator.
        if (wave == targetWave) {
            return;
        }

        this.targetWave = wave;
        animateToTarget();
    }
}
