/*
 * Draws circleCount filled circles of the same radius, each placed on a ring of radius circleShift
 * around a centre point. Each circle's angle drifts inside its own slice of 360 degrees. One
 * ValueAnimator per circle moves its angle to a new random target in that slice and starts the
 * next move when it ends, but only while the view is attached. Radius and shift come from fixed
 * dimensions or, as fractions of the view height, are recomputed on size change. With cornerRadius
 * set, drawing goes into an offscreen layer whose two top corners are erased by prebuilt masks.
 */
package com.zennora.mask.comm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.util.ScreenUtils;

import java.util.Random;

/**
 * MetaBall 视图
 */
public class MetaBallView extends View {

    /**
     * Fallbacks when the XML attributes are absent; radius and shift are in dp and converted in
     * the constructor.
     */
    private static int DEFAULT_CIRCLE_RADIUS = 64;
    private static int DEFAULT_CIRCLE_SHIFT = 12;
    private static int DEFAULT_CIRCLE_COUNT = 3;
    private static int DEFAULT_CIRCLE_COLOR = Color.parseColor("#ff9c00");
    private static int DEFAULT_ANIM_DURATION = 3000;
    /**
     * Bit flags tested with & against the gravity attribute in onDraw.
     */
    private static int GRAVITY_TOP = 0x0001;
    private static int GRAVITY_BOTTOM = 0x0010;

    private Random random = new Random();
    /**
     * Current angle in whole degrees for each circle, indexed like animators.
     */
    private int[] angles;
    private ValueAnimator[] animators;
    private Xfermode xfermode;
    private Bitmap cornerLeft;
    private Bitmap cornerRight;

    /**
     * Width in degrees of each circle's slice; with 3 circles, 360 / 3 = 120.
     */
    private float unitAngle;
    private Paint paint = new Paint();
    /**
     * Checked when an animation ends, to decide whether the next one is chained.
     */
    private boolean isAttached = false;

    private int circleColor;
    /**
     * Defaults to -1 to mean "use the dimension attribute"; a positive value replaces circleRadius
     * in onSizeChanged. A value of exactly 0 sets neither, leaving circleRadius at 0.
     */
    private float circleRadiusPercent;
    private int circleRadius;
    private float circleShiftPercent;
    private int circleShift;
    private int circleCount;
    private int animDuration;
    private int gravity;
    private int cornerRadius;

    public MetaBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetaBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MetaBallView);
        circleColor = ta.getColor(R.styleable.MetaBallView_circleColor, DEFAULT_CIRCLE_COLOR);

        circleRadiusPercent = ta.getFloat(R.styleable.MetaBallView_circleRadiusPercent, -1f);
        if (circleRadiusPercent < 0f) {
            circleRadius = (int) ta.getDimension(R.styleable.MetaBallView_circleRadius, ScreenUtils.dip2px(getContext(), DEFAULT_CIRCLE_RADIUS));
        }

        circleShiftPercent = ta.getFloat(R.styleable.MetaBallView_circleShiftPercent, -1f);
        if (circleShiftPercent < 0f) {
            circleShift = (int) ta.getDimension(R.styleable.MetaBallView_circleShift, ScreenUtils.dip2px(getContext(), DEFAULT_CIRCLE_SHIFT));
        }

        circleCount = ta.getInteger(R.styleable.MetaBallView_circleCount, DEFAULT_CIRCLE_COUNT);
        animDuration = ta.getInteger(R.styleable.MetaBallView_animDuration, DEFAULT_ANIM_DURATION);
        gravity = ta.getInteger(R.styleable.MetaBallView_gravity, GRAVITY_TOP);
        cornerRadius = (int) ta.getDimension(R.styleable.MetaBallView_cornerRadius, 0);
        ta.recycle();

        init();
    }

    /**
     * Takes effect on the next draw, and is overwritten at the next size change when a positive
     * percent is set.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setCircleShift(int circleShift) {
        this.circleShift = circleShift;
    }

    private void init() {
        // 初始化参数
        angles = new int[circleCount];
        animators = new ValueAnimator[circleCount];
        // Integer division runs before the float assignment.
        unitAngle = 360 / circleCount;

        for (int i = 0; i < circleCount; i++) {
            angles[i] = randomAngle(i);
        }

        paint.setColor(circleColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        initCorner();
    }

    /**
     * Builds two cornerRadius-square black bitmaps with a quarter circle punched out by DST_OUT,
     * leaving only the outer corner region opaque to serve as erase masks.
     */
    private void initCorner() {
        if (cornerRadius <= 0) {
            return;
        }

        int cornerColor = getResources().getColor(R.color.colorBlack);
        Paint paint = new Paint();
        paint.setColor(cornerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        cornerLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        Canvas canvasLeft = new Canvas(cornerLeft);
        canvasLeft.drawColor(cornerColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Centred on the bitmap's bottom-right corner, so the opaque remainder sits at the
        // top-left, matching the view's top-left corner.
        canvasLeft.drawCircle(cornerRadius, cornerRadius, cornerRadius, paint);

        cornerRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        Canvas canvasRight = new Canvas(cornerRight);
        canvasRight.drawColor(cornerColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Centred on the bottom-left corner, mirroring the left mask for the top-right corner.
        canvasRight.drawCircle(0, cornerRadius, cornerRadius, paint);
    }

    /**
     * Picks from the middle two-thirds of slice index. Example with unitAngle 120 and index 1: min
     * = 120 + 20 = 140, max = 140 + 80 = 220, result in 140..219.
     */
    private int randomAngle(int index) {
        int min = (int) (index * unitAngle + unitAngle / 6);
        int max = (int) (min + unitAngle * 2 / 3);
        return random.nextInt(max - min) + min;
    }

    private void beginAnimation(final int index) {
        if (animators[index] != null) {
            animators[index].cancel();
        }
        final int toAngle = randomAngle(index);
        int fromAngle = angles[index];
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        // Duration scales with distance: moving 60 degrees with unitAngle 120 and animDuration
        // 3000 takes 60 / 120 * 3000 = 1500ms.
        animator.setDuration((long) (Math.abs(toAngle - fromAngle) / unitAngle * animDuration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated float is truncated into the int angle, and each step redraws.
                angles[index] = ((Float) animation.getAnimatedValue()).intValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the slot before chaining, so stopAnimation never sees a finished
                // animator.
                animators[index] = null;

                if (isAttached) {
                    beginAnimation(index);
                }
            }
        });
        animators[index] = animator;
        animator.start();
    }

    private void startAnimation() {
        // A zero or negative duration leaves every circle at its initial random angle.
        if (animDuration > 0) {
            for (int i = 0; i < circleCount; i++) {
                beginAnimation(i);
            }
        }
    }

    private void stopAnimation() {
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared before cancelling, so the end listeners fired by cancel do not chain
        // new animations.
        isAttached = false;
        stopAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: height 200 with percent 0.3 gives a radius of 60.
        if (circleRadiusPercent > 0) {
            circleRadius = (int) (getHeight() * circleRadiusPercent);
        }
        if (circleShiftPercent > 0) {
            circleShift = (int) (getHeight() * circleShiftPercent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int saved = 0;
        if (cornerRadius > 0) {
            // An offscreen layer is needed so the DST_OUT corner masks erase only this view's
            // circles, not what lies behind the view.
            saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        }

        int x = getWidth() / 2;
        int y = getHeight() / 2;
        // TOP moves the centre down only when circles would cross the top edge; after that the
        // BOTTOM test compares against the new y and fails, so TOP wins when both flags are set.
        if ((gravity & GRAVITY_TOP) == GRAVITY_TOP && circleRadius + circleShift > y) {
            y = circleRadius + circleShift;
        }
        if ((gravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM && circleRadius + circleShift > y) {
            y = getHeight() - circleRadius - circleShift;
        }

        paint.setColor(circleColor);
        for (int i = 0; i < circleCount; i++) {
            float circleX = (float) (x + Math.cos(Math.toRadians(angles[i])) * circleShift);
            // Y subtracts sine because screen Y grows downward, so 90 degrees places a circle
            // directly above the centre.
            float circleY = (float) (y - Math.sin(Math.toRadians(angles[i])) * circleShift);
            canvas.drawCircle(circleX, circleY, circleRadius, paint);
        }

        if (cornerRadius > 0) {
            paint.setColor(getResources().getColor(R.color.colorBlack));
            paint.setXfermode(xfermode);
            canvas.drawBitmap(cornerLeft, 0, 0, paint);
            canvas.drawBitmap(cornerRight, getWidth() - cornerRadius, 0, paint);
            // The xfermode is reset so the next frame's circles draw normally, and restoreToCount
            // composites the masked layer onto the canvas.
            paint.setXfermode(null);
            canvas.restoreToCount(saved);
        }
    }
}
