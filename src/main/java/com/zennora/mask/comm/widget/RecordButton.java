/*
 * Draws a record button as a filled rounded square inside a stroked ring, with every size, colour
 * and duration read from styled attributes. Two fractions drive the shape: ongoing blends idle
 * sizes into recording sizes, and ringScale moves the ring's inner edge toward
 * ringInnerOngoingSmall. Their setters redraw the view, so ObjectAnimator can animate them by
 * name. While state is STATE_ONGOING and the view is attached, an endlessly reversing ring
 * animation pulses the ring. Detaching cancels it, reattaching restarts it, and
 * RingRestartListener restarts it when an animation it listens to ends.
 */
package com.zennora.mask.comm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zennora.mask.comm.CommResources;

/**
 * 录音按钮
 */
public class RecordButton extends View {
  public static int STATE_IDLE = 0;
  public static int STATE_ONGOING = 1;
  private static int DEFAULT_COLOR = Color.parseColor("#ff9c00");
  private int rectColor;
  private int ringColor;
  private int rectIdle;
  private int rectOngoing;
  private int rectCorner;
  private Paint fillPaint = new Paint();
  private Paint ringPaint = new Paint();
  private int ringInnerIdle;
  private int ringOuterIdle;
  private int ringInnerOngoingLarge;
  private int ringInnerOngoingSmall;
  private int ringOuterOngoing;
  private int ringAnimDuration;
  public int ongoingAnimDuration;
  private RectF rect;
  /**
   * 0 draws the idle layout and 1 the recording layout; values in between blend the two.
   */
  public float ongoing = 0f;
  public float ringScale = 0f;
  private ObjectAnimator ringAnimator;
  public AnimatorSet pressAnimator;
  public AnimatorSet releaseAnimator;
  /**
   * Tracks window attachment so RingRestartListener does not start the pulse on a detached view.
   */
  boolean attached = false;
  public int state = STATE_IDLE;

  public RecordButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Missing dimensions and durations default to 0, and dimensions are truncated to whole pixels.
    TypedArray a = context.obtainStyledAttributes(attrs, CommResources.styleable.RecordButton);

    rectColor = a.getColor(CommResources.styleable.RecordButton_rectColor, DEFAULT_COLOR);
    ringColor = a.getColor(CommResources.styleable.RecordButton_rbRingColor, DEFAULT_COLOR);
    rectIdle = (int) a.getDimension(CommResources.styleable.RecordButton_rectIdle, 0);
    rectOngoing = (int) a.getDimension(CommResources.styleable.RecordButton_rectOngoing, 0);
    rectCorner = (int) a.getDimension(CommResources.styleable.RecordButton_rectCorner, 0);
    ringInnerIdle = (int) a.getDimension(CommResources.styleable.RecordButton_ringInnerIdle, 0);
    ringOuterIdle = (int) a.getDimension(CommResources.styleable.RecordButton_ringOuterIdle, 0);
    ringInnerOngoingLarge = (int) a.getDimension(CommResources.styleable.RecordButton_ringInnerOngoingLarge, 0);
    ringInnerOngoingSmall = (int) a.getDimension(CommResources.styleable.RecordButton_ringInnerOngoingSmall, 0);
    ringOuterOngoing = (int) a.getDimension(CommResources.styleable.RecordButton_ringOuterOngoing, 0);
    ringAnimDuration = a.getInteger(CommResources.styleable.RecordButton_ringAnimDuration, 0);
    ongoingAnimDuration = a.getInteger(CommResources.styleable.RecordButton_ongoingAnimDuration, 0);

    // Recycled only after every attribute has been read; the TypedArray must not be used
    // afterwards.
    a.recycle();

    fillPaint.setColor(rectColor);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);

    ringPaint.setColor(ringColor);
    ringPaint.setAntiAlias(true);
    ringPaint.setStyle(Paint.Style.STROKE);


    rect = new RectF();
  }

  public float getOngoing() {
    return ongoing;
  }

  public float getRingScale() {
    return ringScale;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
    // Resumes the pulse when the view comes back while still recording.
    if (state == STATE_ONGOING) {
      startRingAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    // The ring animation repeats forever, so it is cancelled once the view leaves the window.
    cancelRingAnimation();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Side length goes from rectIdle to rectOngoing: with 60 and 30, ongoing 0.5 gives 45.
    float rectSize = rectIdle + ongoing * (rectOngoing - rectIdle);
    // The corner radius starts at rectIdle, the whole side length, which rounds the idle square
    // into a circle, and ends at rectCorner.
    float rectR = rectIdle + ongoing * (rectCorner - rectIdle);
    float centerX = getWidth() / 2;
    float centerY = getHeight() / 2;
    rect.set(centerX - rectSize/2, centerY - rectSize/2, centerX + rectSize/2, centerY + rectSize/2);
    canvas.drawRoundRect(rect, rectR, rectR, fillPaint);

    float ringOuterSize = ringOuterIdle + ongoing * (ringOuterOngoing - ringOuterIdle);
    // The inner diameter first blends from idle to large by ongoing, then ringScale moves it
    // toward the small size: inner 70, large 80 and small 60 at ongoing 1 and ringScale 0.5 give
    // 70.
    float ringInnerSize = ringInnerIdle + ongoing * (ringInnerOngoingLarge - ringInnerIdle) + ringScale * (ringInnerOngoingSmall - (ringInnerIdle + ongoing * (ringInnerOngoingLarge - ringInnerIdle)));
    // The stroke is half the gap between the outer and inner diameters and is centred on radius
    // (outer + inner) / 4, so it fills the band between the two circles: outer 100 and inner 70
    // give stroke 15 at radius 42.5.
    ringPaint.setStrokeWidth((ringOuterSize - ringInnerSize)/2);
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, ringOuterSize / 2f - (ringOuterSize - ringInnerSize)/4f, ringPaint);
  }

  public void setOngoing(float ongoing) {
    this.ongoing = ongoing;
    invalidate();
  }

  public void setRingScale(float ringScale) {
    this.ringScale = ringScale;
    invalidate();
  }

  final void startRingAnimation() {
    // Cancelling first keeps repeated starts from leaving several ring animators running.
    cancelRingAnimation();

    // The property name makes ObjectAnimator call setRingScale, so that setter must keep its name.
    ringAnimator = ObjectAnimator.ofFloat(this, "ringScale", 0f, 1f);
    ringAnimator.setDuration(ringAnimDuration);
    // Reverse mode with an infinite count swings ringScale from 0 to 1 and back until the
    // animation is cancelled.
    ringAnimator.setRepeatMode(ValueAnimator.REVERSE);
    ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
    ringAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    ringAnimator.start();
  }

  public final void cancelPressAnimation() {
    AnimatorSet a = pressAnimator;
    if (a != null) {
      a.cancel();
    }
  }

  public final void cancelReleaseAnimation() {
    AnimatorSet a = releaseAnimator;
    if (a != null) {
      a.cancel();
    }
  }

  public final void cancelRingAnimation() {
    ObjectAnimator a = ringAnimator;
    if (a != null) {
      a.cancel();
    }
  }

  /**
   * Restarts the ring pulse when an animation ends.
   */
  public static final class RingRestartListener extends AnimatorListenerAdapter {
    final RecordButton button;

    public RingRestartListener(RecordButton button) {
      this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
      super.onAnimationEnd(animation);
      // The restart is skipped unless the button is still recording and attached, so an animation
      // that ends after recording stops or after detach does not revive the pulse.
      if (button.state == RecordButton.STATE_ONGOING && button.attached) {
        button.startRingAnimation();
      }
    }
  }
}
