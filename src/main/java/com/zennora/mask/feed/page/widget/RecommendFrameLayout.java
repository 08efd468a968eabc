/*
 * Runs a pull-down panel as a nested-scrolling parent: a float scrollValue goes from 0 (collapsed)
 * to the top view's height (expanded). It moves the bottom and arrow views down by that amount and
 * fades and slides the top view in. Nested pre-scroll and scroll callbacks from a scrolling child
 * change scrollValue directly, and fling callbacks set direction flags. dispatchTouchEvent resets
 * the per-gesture state on down. On up it animates to whichever end the flags, drag direction or
 * halfway point choose. The top, bottom and arrow views must be set before any scroll, touch-up or
 * animation, because setScrollValue and the gesture code use them without null checks.
 */
package com.zennora.mask.feed.page.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zennora.mask.comm.util.CommLogUtil;

public class RecommendFrameLayout extends FrameLayout implements NestedScrollingParent {

    /**
     * Receives the end of each settle animation, whether it finished or was cancelled. fromActive
     * carries the notify argument given to expand.
     */
    public interface CollapseListener {
        void onExpandChanged(boolean fromActive);

        void onCollapsed();
    }

    final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * Returning true lets each frame go on to draw; the listener is added once on attach and
         * removed on detach.
         */
        @Override
        public final boolean onPreDraw() {
            return true;
        }
    }

    /**
     * Set while a collapse or expand animation runs; both methods return false and do nothing
     * while it is set, so animations never overlap.
     */
    private boolean animating = false;

    private View bottomView;
    private View arrowView;

    /**
     * Records the last requested state: true after collapse() is called, false after expand().
     */
    private boolean collapsed = true;
    private CollapseListener collapseListener;

    /**
     * Fling direction flags for the current gesture, set by the fling callbacks and cleared on
     * ACTION_DOWN; a top fling wins over a bottom fling at touch-up.
     */
    private boolean flingBottom = false;
    private boolean flingTop = false;
    /**
     * Y of the last ACTION_DOWN in this layout's coordinates, compared against the arrow view's
     * height to tell if a gesture began in the arrow band.
     */
    private int lastTouchY;
    private PreDrawListener preDrawListener;
    /**
     * Current panel offset in pixels; the animators also drive it by reflection through
     * getScrollValue and setScrollValue.
     */
    private float scrollValue = 0;

    private final NestedScrollingParentHelper scrollHelper = new NestedScrollingParentHelper(this);
    /**
     * True once this layout has taken part of the current gesture's drag; after that it consumes
     * the whole vertical delta, so the child no longer scrolls.
     */
    private boolean scrolling = false;
    private View topView;

    public RecommendFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RecommendFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return consumed
     */
    private int scrollContent(int dy) {
        // Expects a negative dy (pull down), which raises scrollValue, and clamps at the top
        // view's height. Example: height 300, old 280, dy -50 gives 330 > 300, so dy becomes -20
        // and the value ends at 300. It returns the clamped dy.
        float old = getScrollValue();
        if (old - dy > topView.getHeight()) {
            dy = (int) (old - topView.getHeight());
        }
        setScrollValue(old - dy);
        return dy;
    }

    /**
     * Animates scrollValue to 0 and returns false only when another animation is running. When
     * already at 0 it returns true at once without notifying the listener.
     */
    private boolean collapse() {
        new StringBuilder("collapse: animating=").append(animating).append(", collapsed=").append(collapsed);
        CommLogUtil.print();
        if (animating) {
            return false;
        }
        collapsed = true;
        final float start = scrollValue;
        if (start == 0) {
            return true;
        }
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scrollValue", start, 0);
        // Duration scales with the distance left: 300 ms for a full height. Example: value 150 of
        // height 300 gives 150 ms.
        animator.setDuration((long) (300 * Math.abs(scrollValue) / topView.getHeight()));
        animator.setInterpolator(new DecelerateInterpolator());
        // Cancel and end both snap to exactly 0 and notify, so the listener fires once whichever
        // way the animation stops.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setScrollValue(0);
                animating = false;
                if (collapseListener != null) {
                    collapseListener.onCollapsed();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScrollValue(0);
                animating = false;
                if (collapseListener != null) {
                    collapseListener.onCollapsed();
                }
            }
        });
        animator.start();
        return true;
    }

    /**
     * Acts only at the exact ends; when the panel rests between 0 and full height this does
     * nothing.
     */
    public final void toggle() {
        if (scrollValue == 0) {
            expand(false);
        } else if (scrollValue == topView.getHeight()) {
            collapse();
        }
    }

    /**
     * Mirror of collapse toward full height. It returns true at once, with no notify, when already
     * fully expanded, and notify is handed to onExpandChanged when the animation stops.
     */
    public final boolean expand(boolean notify) {
        new StringBuilder("expand: animating=").append(animating).append(", collapsed=").append(collapsed);
        CommLogUtil.print();
        if (animating) {
            return false;
        }
        collapsed = false;
        final float start = scrollValue;
        if (start == topView.getHeight()) {
            return true;
        }
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scrollValue", start, topView.getHeight());
        // Example: start 60 with height 300 gives 300 * 240 / 300 = 240 ms.
        animator.setDuration(
                (long) (300 * Math.abs(start - topView.getHeight()) / topView.getHeight()));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setScrollValue(topView.getHeight());
                animating = false;
                if (collapseListener != null) {
                    collapseListener.onExpandChanged(notify);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScrollValue(topView.getHeight());
                animating = false;
                if (collapseListener != null) {
                    collapseListener.onExpandChanged(notify);
                }
            }
        });
        animator.start();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children get the event first, so nested-scroll callbacks for this event have run before
        // the gesture state below is read or reset.
        boolean dispatched = super.dispatchTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            new StringBuilder("dispatchTouchEvent: down, y=").append(lastTouchY);
            CommLogUtil.print();
            lastTouchY = (int) event.getY();
            scrolling = false;
            flingBottom = false;
            flingTop = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            new StringBuilder("dispatchTouchEvent: up, flingTop=").append(flingTop)
                    .append(", flingBottom=").append(flingBottom)
                    .append(", scrollValue=").append(scrollValue);
            CommLogUtil.print();
            // A top fling always collapses and a bottom fling expands. Otherwise a dragged gesture
            // collapses if released above its down point, and an untouched panel collapses below
            // half height. Example: height 300, not scrolling, value 140 < 150 collapses.
            if (flingTop || (!flingBottom && (scrolling ? event.getY() < lastTouchY
                    : scrollValue < topView.getHeight() / 2))) {
                // collapse
                collapse();
            } else {
                // expand
                expand(false);
            }
        }
        return dispatched;
    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    public float getScrollValue() {
        return scrollValue;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (preDrawListener == null) {
            preDrawListener = new PreDrawListener();
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        new StringBuilder("onNestedFling:").append(velocityY).append(", ").append(consumed);
        CommLogUtil.print();
        // Catches a downward fling the child reports after its own handling while the panel is
        // partly open, so touch-up expands.
        if (scrollValue > 0 && velocityY < 0) {
            flingBottom = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        "onNestedPreFling:".concat(String.valueOf(velocityY));
        CommLogUtil.print();
        // Taking the fling stops the child from flinging. A downward fling counts if this layout
        // is already dragging or the touch began within the arrow band; an upward one counts if
        // dragging or the panel is open at all.
        if (velocityY < 0 && (scrolling || lastTouchY <= arrowView.getHeight())) {
            flingBottom = true;
            return true;
        } else if (velocityY > 0 && (scrolling || scrollValue > 0)) {
            flingTop = true;
            return true;
        }
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // dy < 0 is a pull down. It is taken only if the panel is already open, this gesture is
        // already dragging, or the touch began within the arrow view's height from the top.
        if (dy < 0) {
            if (scrollValue != 0 || scrolling || lastTouchY <= arrowView.getHeight()) {
                scrollContent(dy);
                scrolling = true;
            }
        } else {
            // For upward drags, close the panel first while any of it shows. Example: value 10, dy
            // 25 clamps scrolled to 10 and leaves the value at 0.
            if (scrollValue > 0) {
                float value = getScrollValue();
                int scrolled = dy;
                if (value - dy < 0) {
                    scrolled = (int) value;
                }
                setScrollValue(value - scrolled);
                scrolling = true;
            }
        }
        // The full dy is reported as consumed even when clamping used less, so the child never
        // scrolls in the same gesture once this layout has moved.
        if (scrolling) {
            consumed[1] = dy;
        }
        new StringBuilder("onNestedPreScroll:").append(dy).append(", ").append(consumed[1]);
        CommLogUtil.print();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed) {
        new StringBuilder("onNestedScroll:").append(dyConsumed).append(", ").append(dyUnconsumed);
        CommLogUtil.print();
        // When the child moved nothing and still has a downward remainder, the child is at its top
        // and the leftover pull opens the panel.
        if (dyConsumed == 0 && dyUnconsumed < 0) {
            scrollContent(dyUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollHelper.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Accepts every nested scroll with a vertical component, from any child.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    public void setArrowView(View view) {
        arrowView = view;
    }

    public void setBottomView(View view) {
        bottomView = view;
    }

    public void setCollapseListener(CollapseListener listener) {
        collapseListener = listener;
    }

    /**
     * ObjectAnimator finds this setter by the property name "scrollValue", so renaming it or its
     * getter stops both animations.
     */
    @SuppressWarnings("unused")
    public void setScrollValue(float scrollValue) {
        this.scrollValue = scrollValue;
        // Bottom and arrow move down by the full value. The top view starts a third of its height
        // above its place and fully transparent, and reaches 0 offset and alpha 1 at full height.
        // Example: height 300 and value 150 give offset -50 and alpha 0.5.
        bottomView.setTranslationY(scrollValue);
        arrowView.setTranslationY(scrollValue);
        // Top transform!
        topView.setTranslationY(-(topView.getHeight() - scrollValue) / 3);
        topView.setAlpha(scrollValue / topView.getHeight());
        if (collapseListener != null) {
            topView.getHeight();
        }
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }
}
