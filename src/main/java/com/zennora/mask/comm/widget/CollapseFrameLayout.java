/*
 * Switches between a collapsed state and an expanded state. In the collapsed state, the scrollable
 * upper view with the header and footer is visible. In the expanded state, the lower list is
 * visible and the upper view is hidden. collapse() and expand() run the transitions and share the
 * collapse and animating flags with a pre-draw listener. While expanding, that listener aligns the
 * lower list's bottom with the footer's bottom every frame. While collapsed or animating, it
 * reports the header's on-screen y to the CollapseListener. Header and footer positions are turned
 * into this layout's coordinates by subtracting the upper view's scroll offset.
 */
package com.zennora.mask.comm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zennora.mask.comm.R;

import java.util.ArrayList;
import java.util.List;

public class CollapseFrameLayout extends FrameLayout {
    // base animation duration in ms, scaled by the moved distance
    private static final int TIME_UNIT = 250;
    /**
     * whether upper view is collapse state
     */
    private boolean collapse = true;
    /**
     * whether is expand or collapse animating
     */
    private boolean animating = false;

    private NestedScrollView upperView;
    private RecyclerView headerView;
    private RecyclerView footerView;
    private RecyclerView lowerView;

    private int pullBackThreshold;
    private OnPreDrawListener mOnPreDrawListener;

    private CollapseListener mListener;

    public CollapseFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CollapseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shared by cancel and end. It hides the lower list and clears the header and footer
     * translations the animation left behind, so a later expand() measures from their laid-out
     * positions.
     */
    private void onCollapseEnd() {
        // init to collapse state
        lowerView.setVisibility(INVISIBLE);
        headerView.setTranslationY(0);
        footerView.setTranslationY(0);
        animating = false;
        if (mListener != null) {
            mListener.onCollapse();
        }
    }

    /**
     * Shared by cancel and end, and also called directly when expand() has nothing to animate.
     */
    private void onExpandEnd() {
        // init to expand state
        upperView.setVisibility(INVISIBLE);
        lowerView.setTranslationY(0);
        animating = false;
        if (mListener != null) {
            mListener.onExpand();
        }
    }

    /**
     * collapse,can not call twice
     */
    public boolean collapse() {
        // The call is refused during an animation or when already collapsed. The collapse flag is
        // set at once, so isCollapse() already returns true while the animation runs.
        if (animating) {
            return false;
        }
        if (collapse) {
            return false;
        }

        collapse = true;
        animating = true;

        // The upper view is shown scrolled to its top, so the header's and footer's y values map
        // directly to screen positions.
        upperView.setVisibility(VISIBLE);
        upperView.scrollTo(0, 0);
        //init
        upperView.setTranslationY(0);
        // The header starts one header-height above its place and the footer starts the layout
        // height minus the header height below its place; both then slide back to 0. With a 600px
        // header in a 1200px layout this takes 125 ms.
        headerView.setTranslationY(-headerView.getHeight());
        footerView.setTranslationY(getHeight() - headerView.getHeight());

        ObjectAnimator mSCollapseHeaderAnimator = ObjectAnimator.ofFloat(headerView, "translationY", headerView.getTranslationY(), 0);
        ObjectAnimator mSCollapseFooterAnimator = ObjectAnimator.ofFloat(footerView, "translationY", footerView.getTranslationY(),
                0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(TIME_UNIT * Math.abs(headerView.getHeight()) / getHeight());
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(mSCollapseHeaderAnimator, mSCollapseFooterAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onCollapseEnd();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onCollapseEnd();
            }
        });
        set.start();
        return true;
    }

    /**
     * expand,can not call twice
     */
    public boolean expand() {
        if (animating) {
            return false;
        }
        if (!collapse) {
            return false;
        }
        collapse = false;
        animating = true;
        // The lower list is shown at its top before anything moves, so it is already visible as
        // the footer slides.
        lowerView.setVisibility(VISIBLE);
        lowerView.scrollToPosition(0);
        float deltaFooter = 0;
        List<Animator> animators = new ArrayList<>();
        // deltaFooter is the distance that brings the footer's on-screen bottom to this layout's
        // bottom. Example: with layout 1200, scroll 0, and a 300px footer at 700, the footer ends
        // at 1000, so deltaFooter is 200.
        if (-upperView.getScrollY() + footerView.getY() + footerView.getHeight() != getHeight()) {
            deltaFooter += getHeight() - (-upperView.getScrollY() + footerView.getY() + footerView.getHeight());
            ObjectAnimator mSFooterAnimator = ObjectAnimator.ofFloat(footerView, "translationY", footerView.getTranslationY(), footerView.getTranslationY() + deltaFooter);
            animators.add(mSFooterAnimator);
        }
        float deltaHeader = 0;
        // The header moves if any of it is on screen or if the footer moves. It is pushed up by
        // its on-screen bottom unless the footer moves farther, in which case it takes the
        // footer's delta. Example: a header bottom at 100 gives -100, which is smaller than a
        // deltaFooter of 200, so the header moves 200 along with the footer.
        if (-upperView.getScrollY() + headerView.getY() + headerView.getHeight() > 0 || deltaFooter != 0) {
            deltaHeader = 0;
            if (-upperView.getScrollY() + headerView.getY() + headerView.getHeight() > 0) {
                deltaHeader += -(-upperView.getScrollY() + headerView.getY() + headerView.getHeight());
            }
            if (Math.abs(deltaHeader) < Math.abs(deltaFooter)) {
                deltaHeader = deltaFooter;
            }
            ObjectAnimator mSHeaderAnimator = ObjectAnimator.ofFloat(headerView, "translationY", headerView.getTranslationY(), headerView.getTranslationY() + deltaHeader);
            animators.add(mSHeaderAnimator);
        }
        if (animators.size() > 0) {
            AnimatorSet set = new AnimatorSet();
            // The duration follows the header's distance: 200px in a 1200px layout gives 41 ms.
            set.setDuration((long) (TIME_UNIT * Math.abs(deltaHeader) / getHeight()));
            set.setInterpolator(new DecelerateInterpolator());
            set.playTogether(animators);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    onExpandEnd();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onExpandEnd();
                }

            });
            set.start();
        } else {
            onExpandEnd();
        }

        return true;
    }

    public boolean isCollapse() {
        return collapse;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered once per attach and removed on detach, so repeated attach
        // cycles do not stack listeners.
        if (mOnPreDrawListener == null) {
            mOnPreDrawListener = new OnPreDrawListener();
            getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mOnPreDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
            mOnPreDrawListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        upperView = findViewById(R.id.collapse_frame_layout_upper);
        headerView = findViewById(R.id.collapse_frame_layout_header);
        footerView = findViewById(R.id.collapse_frame_layout_footer);
        lowerView = findViewById(R.id.collapse_frame_layout_lower);
        upperView.setVisibility(VISIBLE);
        lowerView.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating || super.onInterceptTouchEvent(ev);
    }

    public void setCollapseListener(CollapseListener listener) {
        this.mListener = listener;
    }

    public interface CollapseListener {
        /**
         * collapse the first view
         */
        void onCollapse();

        /**
         * expand the second view
         */
        void onExpand();

        /**
         * header scroll y
         *
         * @param scrollY header y relative to the upper view's scroll position
         */
        void onScroll(float scrollY);
    }

    class OnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // This runs only while expanding, when the footer is moving by translation.
            if (animating && !collapse) {
                float y = -upperView.getScrollY() + footerView.getY()
                        + footerView.getHeight();
                // align the lower view's bottom with the footer's bottom
                lowerView.setTranslationY(y - lowerView.getHeight());
            }
            // Positions are reported while collapsed and during either animation, but not while
            // settled expanded.
            if (collapse || animating) {
                float y = -upperView.getScrollY() + headerView.getY();
                if (mListener != null) {
                    mListener.onScroll(y);
                }
            }
            return true;
        }

    }
}
