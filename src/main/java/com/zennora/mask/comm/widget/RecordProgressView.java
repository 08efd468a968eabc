/*
 * Draws a horizontal recording progress bar made of separate segments, one per recorded clip.
 * start() notes the wall-clock time and animates the live segment linearly from just past the last
 * stored segment to full width, over the time left (totalDuration minus passedTime). stop()
 * freezes the live progress into a Segment with its elapsed milliseconds and adds that time to
 * passedTime. delete() undoes the newest segment and its time, but only while not recording.
 * setTotalDuration should be called before start(), because the animation length is worked out
 * from it.
 */
package com.zennora.mask.comm.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制进度条控件
 */

public class RecordProgressView extends View {


    /**
     * Kept in recording order; each entry stores only its right edge as a 0..1 fraction of the
     * width, and its left edge comes from the previous entry plus the gap.
     */
    private List<Segment> progressSegments = new ArrayList<>(); // 已经完成的片段
    /**
     * Right edge of the live segment as a 0..1 fraction of the width, written by the animator.
     */
    private float progress = 0; // 当前片段进度
    private long totalDuration; // 总时长
    private int lineColor; // 线的颜色
    /**
     * Pixel space between neighbouring segments, taken from 2dp.
     */
    private float gap;
    private Paint paint; // 画笔
    private RectF rectF = new RectF();

    /**
     * Sum of the durations of the stored segments in milliseconds, used to shorten the next
     * animation.
     */
    private long passedTime = 0;
    private long startTime = 0;
    private boolean started = false;

    private ValueAnimator animator;

    public RecordProgressView(Context context) {
        super(context);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置总时长
     *
     * @param totalDuration 总时长
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    private void animateProgress() {
        stopAnimation();
        float startProgress;
        if (progressSegments.size() > 0) {
            // The gap is turned into a fraction of the width: last end 0.5, width 400px, gap 4px
            // gives a start of 0.5 + 0.01 = 0.51.
            startProgress = progressSegments.get(progressSegments.size() - 1).progress + gap / getWidth();
            if (startProgress > 1) {
                startProgress = 1;
            }
        } else {
            startProgress = 0;
        }
        progress = startProgress;
        animator = ValueAnimator.ofFloat(startProgress, 1);
        animator.setInterpolator(new LinearInterpolator());
        // The bar always reaches 1 after the remaining time: total 15000ms with 6000ms already
        // recorded gives a 9000ms animation.
        long duration = totalDuration - passedTime;
        if (duration < 0) duration = 0;
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }


    private void init() {

        paint = new Paint();
        lineColor = getResources().getColor(R.color.colorBg60);

        gap = ScreenUtils.dip2px(getContext(), 2);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }


    /**
     * 退格，删除一个录制片段
     */
    public void delete() {
        // Ignored while recording, since the live segment is not in the list yet and passedTime
        // would drift from the running animation.
        if (started) {
            return;
        }
        if (progressSegments.size() > 0) {

            Segment segment = progressSegments.get(progressSegments.size() - 1);
            // Giving the time back makes the next start() animate over the longer remaining
            // duration.
            passedTime -= segment.duration;

            progressSegments.remove(segment);

            invalidate();
        }
    }

    /**
     * 视频完成
     *
     * @param currentTime 当前已录制时长
     */
    public void finish(long currentTime) {
        // Snaps the live segment to full width when the full length has been recorded, so stop()
        // stores 1 as its end.
        if (currentTime >= totalDuration) {
            progress = 1;
        }
        stop();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        rectF.top = 0;
        rectF.bottom = height;
        float startX = 0;
        for (Segment segment : progressSegments) {
            rectF.left = startX;
            // The right edge is absolute; startX carries the previous end plus the gap, clamped to
            // the width.
            rectF.right = segment.progress * width;
            canvas.drawRoundRect(rectF, 0, 0, paint);

            startX = rectF.right + gap;
            if (startX > width) {
                startX = width;
            }
        }
        // 当前录制进度
        if (started) {
            if (startX > width) {
                startX = width;
            }

            rectF.left = startX;
            // The live bar runs from just past the last stored segment up to the animated
            // progress.
            rectF.right = progress * width;
            canvas.drawRoundRect(rectF, 0, 0, paint);
        }

    }


    /**
     * Returns to the empty state: animation cancelled, segments and timers cleared, bar redrawn
     * blank.
     */
    public void reset() {
        stopAnimation();
        started = false;
        progressSegments.clear();
        progress = 0;
        passedTime = 0;
        startTime = 0;
        invalidate();
    }


    public void start() {
        if (started) {
            return;
        }
        started = true;

        // The segment length is measured by the wall clock, not by the animation fraction.
        startTime = System.currentTimeMillis();

        animateProgress();

    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        Segment segment = new Segment();
        segment.duration = System.currentTimeMillis() - startTime;
        // The current animated fraction becomes the stored segment's right edge.
        segment.progress = progress;

        progressSegments.add(segment);

        passedTime += segment.duration;

        stopAnimation();

        invalidate();
    }

    /**
     * One finished clip: its wall-clock length in milliseconds and its right edge as a width
     * fraction.
     */
    class Segment {
        long duration;
        float progress;
    }
}
