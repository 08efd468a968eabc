/*
 * Custom view that draws a row of rounded bars whose heights animate toward levels set by a
 * generator. The constructor reads styled attributes and builds one WaveItem per bar, and onDraw
 * lays the bars out and hands painting to them. frame(), random(), shake() and transform() each
 * create their generator lazily and cache it. Once a generator is bound, start, stop and the
 * attach and detach callbacks forward onStart and onStop to it only while the view is both running
 * and attached.
 */
package com.zennora.mask.comm.widget.wave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioWaveView extends View {

    /**
     * Milliseconds per unit of wave change in a WaveItem animation; a change of 0.4 takes 100 ms,
     * and shorter results are raised to TIME_UNIT_MIN.
     */
    static long TIME_UNIT = 250L;
    static long TIME_UNIT_MIN = 100L;
    /**
     * These defaults are in dp and go through ScreenUtils.dip2px when the attribute is missing;
     * the line count is a plain number.
     */
    private final int DEFAULT_LINE_WIDTH = 10;
    private final int DEFAULT_MIN_LINE_HEIGHT = 20;
    private final int DEFAULT_MAX_LINE_HEIGHT = 60;
    private final int DEFAULT_INIT_LINE_HEIGHT = 20;
    private final int DEFAULT_LINE_COUNT = 15;
    private final int DEFAULT_RADIUS = 10;
    private int lineWidth;
    private int lineCount;
    /**
     * One WaveItem per bar, indexed like setTarget and the draw order; the one-argument
     * constructor leaves it empty and lineCount at 0, so nothing is drawn.
     */
    private List<WaveItem> items = new ArrayList<>();

    private boolean stopped = true;
    private boolean attached = false;
    private boolean hasInit = false;
    private AbstractGenerator curGenerator;
    private RandomGenerator randomGenerator;
    private TransformGenerator transformGenerator;
    private ShakeGenerator shakeGenerator;
    private FrameGenerator frameGenerator;

    public AudioWaveView(Context context) {
        super(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Each attribute falls back to its default when absent, and the array is recycled once all
        // values are read.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.AudioWaveView);
        int lineColor =
                a.getColor(R.styleable.AudioWaveView_lineColor, Color.parseColor("#ff9c00"));

        lineWidth = (int) a.getDimension(R.styleable.AudioWaveView_lineWidth,
                ScreenUtils.dip2px(getContext(), DEFAULT_LINE_WIDTH));

        float initLineHeight = a.getDimension(R.styleable.AudioWaveView_initLineHeight,
                ScreenUtils.dip2px(getContext(), DEFAULT_INIT_LINE_HEIGHT));
        float minLineHeight = a.getDimension(R.styleable.AudioWaveView_minLineHeight,
                ScreenUtils.dip2px(getContext(), DEFAULT_MIN_LINE_HEIGHT));
        float maxLineHeight = a.getDimension(R.styleable.AudioWaveView_maxLineHeight,
                ScreenUtils.dip2px(getContext(), DEFAULT_MAX_LINE_HEIGHT));

        lineCount = a.getInteger(R.styleable.AudioWaveView_lineCount, DEFAULT_LINE_COUNT);

        float radius = a.getDimension(R.styleable.AudioWaveView_radius,
                ScreenUtils.dip2px(getContext(), DEFAULT_RADIUS));
        a.recycle();

        WaveItem item;
        for (int i = 0; i < lineCount; i++) {
            item = new WaveItem(this);
            item.setLineColor(lineColor);
            item.setInitLineHeight(initLineHeight);
            item.setMinLineHeight(minLineHeight);
            item.setMaxLineHeight(maxLineHeight);
            item.setRadius(radius);
            items.add(item);
        }
    }

    /**
     * Unbinding the previous generator stops it, so only one posts updates. Rebinding the same
     * generator stops it and starts it again.
     */
    public void bind(AbstractGenerator generator) {
        if (curGenerator != null) {
            curGenerator.onUnBind();
        }

        curGenerator = generator;
        curGenerator.onBind();
    }

    /**
     * Repeated calls return the same cached instance; it is not bound until its start() runs.
     */
    public FrameGenerator frame() {
        if (frameGenerator == null) {
            frameGenerator = new FrameGenerator(this);
        }
        return frameGenerator;
    }

    public int getCount() {
        return lineCount;
    }

    public boolean hasInit() {
        return hasInit;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Resumes a running generator that was paused on detach or started while detached.
        if (curGenerator != null && !isStopped()) {
            curGenerator.onStart();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Pauses the generator without marking the view stopped, so reattaching resumes it.
        if (curGenerator != null && !isStopped()) {
            curGenerator.onStop();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // lines and gaps share the same width, centred horizontally
        int contentWidth = lineWidth * (lineCount * 2 - 1);
        int contentHeight = getHeight();
        // With 15 bars of 10 px the content is 290 px (15 bars and 14 gaps), so a 400 px wide view
        // starts the row at 55 px; a narrower view gives a negative offset and clips both ends.
        int paddingLeft = (getWidth() - contentWidth) / 2;
        int paddingTop = 0;

        int left, top, right, bottom;
        for (int i = 0; i < lineCount; i++) {
            // Bar i starts 2*i widths into the row and spans the full height; WaveItem centres its
            // own rectangle vertically.
            left = paddingLeft + i * lineWidth * 2;
            top = paddingTop;
            right = left + lineWidth;
            bottom = paddingTop + contentHeight;
            items.get(i).onDraw(canvas, left, top, right, bottom);
        }
    }

    public RandomGenerator random() {
        if (randomGenerator == null) {
            randomGenerator = new RandomGenerator(this);
        }
        return randomGenerator;
    }

    void setTarget(int index, float wave, boolean animated) {
        items.get(index).setTargetWave(wave, animated);
    }

    public ShakeGenerator shake() {
        AppLog.d("logrec", "wave shake");
        if (shakeGenerator == null) {
            shakeGenerator = new ShakeGenerator(this);
        }

        return shakeGenerator;
    }

    /**
     * Does nothing if already running; if detached, onAttachedToWindow starts the generator later.
     */
    @UiThread public void start() {
        if (!stopped) {
            return;
        }

        stopped = false;
        if (curGenerator != null && isAttached()) {
            curGenerator.onStart();
        }

        hasInit = true;
    }

    /**
     * Stops the generator only when attached, because detaching has already stopped it.
     */
    @UiThread public void stop() {
        if (stopped) {
            return;
        }

        stopped = true;
        if (curGenerator != null && isAttached()) {
            curGenerator.onStop();
        }
    }

    public TransformGenerator transform() {
        if (transformGenerator == null) {
            transformGenerator = new TransformGenerator(this);
        }

        return transformGenerator;
    }
}
