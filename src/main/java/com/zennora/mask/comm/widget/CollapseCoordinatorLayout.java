/*
 * Coordinates three tagged RecyclerViews between two layouts. When collapsed, the header sits at
 * the top, the footer directly below it, and the collapse list is invisible. When expanded, the
 * header is pushed above the top edge, the footer rests on the bottom edge, and the collapse list
 * is shown just above the footer. collapse() and expand() animate between the two. The shared
 * collapse and animating flags decide which Behavior reacts to nested drags: HeaderBehavior only
 * while collapsed, FooterBehavior only while expanded, and neither during an animation.
 * FooterBehavior places the footer from the header's position, and CollapseBehavior places the
 * collapse list from the footer's position.
 */
package com.zennora.mask.comm.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zennora.mask.comm.util.ScreenUtils;

/**
 * Layout holding a header, a collapse and a footer recycler view, switching between
 * a collapsed state (header shown, collapse view hidden) and an expanded state.
 */
public class CollapseCoordinatorLayout extends CoordinatorLayout {
    /**
     * Children are found by these view tags, both in onFinishInflate and in every Behavior, so
     * each of the three lists needs its tag.
     */
    private static final String TAG_HEADER = "header";
    private static final String TAG_COLLAPSE = "collapse";
    private static final String TAG_FOOTER = "footer";
    // base animation duration in ms, scaled by the moved distance
    private static final int TIME_UNIT = 250;
    /**
     * Whether layout is in collapsed state
     */
    private boolean collapse = true;
    /**
     * Whether layout is animating
     */
    private boolean animating = false;
    /**
     * These are resolved in onFinishInflate, and collapse() and expand() dereference them, so
     * neither may run before inflation finishes.
     */
    private RecyclerView headerView;
    private RecyclerView collapseView;
    private RecyclerView footerView;
    private boolean slow = false;
    /**
     * This is 30dp in pixels, converted through ScreenUtils, and FooterBehavior compares its
     * accumulated pull against it.
     */
    private int pullBackThreshold;

    public CollapseCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pullBackThreshold = (int) ScreenUtils.dip2px(context, 30);
    }

    public CollapseCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pullBackThreshold = (int) ScreenUtils.dip2px(context, 30);
    }

    /**
     * shrink,do not call twice
     */
    public boolean collapse() {

        // A call during an animation, or in the state already reached, is refused with false, so
        // the animating flag also keeps collapse() and expand() from overlapping.
        if (animating) {
            return false;
        }
        if (collapse) {
            return false;
        }

        collapse = true;
        animating = true;
        // The header jumps to its first item, while the footer, which stays on screen, scrolls
        // there smoothly.
        headerView.scrollToPosition(0);
        footerView.smoothScrollToPosition(0);
        ObjectAnimator mSCollapseHeaderAnimator = ObjectAnimator.ofFloat(headerView, "y", headerView.getY(), 0);
        ObjectAnimator mSCollapseFooterAnimator = ObjectAnimator.ofFloat(footerView, "y", footerView.getY(),
                headerView.getHeight());
        AnimatorSet set = new AnimatorSet();
        // The duration scales with how far the header is above the top edge: header y -600 in a
        // 1200px layout gives 250 * 600 / 1200 = 125 ms, and a header already at 0 gives a
        // zero-length animation.
        set.setDuration((long) (TIME_UNIT * (Math.abs(headerView.getY())) / getHeight()));
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(mSCollapseHeaderAnimator, mSCollapseFooterAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancel and end both snap to the exact collapsed positions. The collapse list is
                // hidden only here, so it stays visible behind the moving views until they arrive.
                headerView.setY(0);
                footerView.setY(headerView.getHeight());
                collapseView.setVisibility(View.INVISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                headerView.setY(0);
                footerView.setY(headerView.getHeight());
                collapseView.setVisibility(View.INVISIBLE);
                animating = false;
            }
        });
        set.start();
        return true;
    }

    /**
     * spread,do not call twice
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
        // The collapse list is reset to its top and shown before the slide, so CollapseBehavior
        // keeps it above the footer as the footer moves.
        collapseView.scrollToPosition(0);
        collapseView.setVisibility(VISIBLE);
        // The header slides to minus its own height, fully above the top edge, while the footer
        // slides until its bottom meets this layout's bottom.
        ObjectAnimator mSExpandHeaderAnimator = ObjectAnimator.ofFloat(headerView, "y", headerView.getY(),
                -headerView.getHeight());
        ObjectAnimator mSExpandCollapseAnimator = ObjectAnimator.ofFloat(footerView, "y", footerView.getY(),
                getHeight() - footerView.getHeight());

        AnimatorSet set = new AnimatorSet();
        // This is integer arithmetic: a 600px header in a 1200px layout gives 250 * 600 / 1200 =
        // 125 ms, with any fraction truncated.
        set.setDuration(TIME_UNIT * (Math.abs(headerView.getHeight()))
                / getHeight());
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(mSExpandHeaderAnimator, mSExpandCollapseAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Only cancel has to snap to the expanded positions, because on a normal end the
                // animators have already reached them.
                headerView.setY(-headerView.getHeight());
                footerView.setY(getHeight() - footerView.getHeight());
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        set.start();
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = (RecyclerView) findViewWithTag(TAG_HEADER);
        collapseView = (RecyclerView) findViewWithTag(TAG_COLLAPSE);
        footerView = (RecyclerView) findViewWithTag(TAG_FOOTER);
        collapseView.setVisibility(View.INVISIBLE);

        // The call order sets the drawing order: the header, brought to front last, draws over the
        // footer, and both draw over the collapse list.
        footerView.bringToFront();
        headerView.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, every touch is intercepted, so no child list receives one and no nested
        // scroll can start mid-animation.
        return animating || super.onInterceptTouchEvent(ev);
    }

    /**
     * This is attached to the footer list. While collapsed it follows the header; while expanded
     * it turns vertical drags on the footer or the collapse list into footer movement.
     */
    public static class FooterBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
        /**
         * This is the pull distance in pixels accumulated within one gesture. It is reset on
         * ACTION_DOWN and whenever a scroll step does not count as a pull.
         */
        int pullBack = 0;

        public FooterBehavior() {
        }

        public FooterBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Moves the footer by -dy and clamps y between parent height minus footer height (bottom
         * on the bottom edge) and parent height (just off screen). Example: with parent 1200 and a
         * 400px footer at 900, dy 200 gives 700, which is raised to 800; dy -500 from 800 gives
         * 1300, which is cut to 1200.
         */
        private void moveFooter(@NonNull CoordinatorLayout parent,
                                @NonNull View footer, int dy) {
            float y = footer.getY() - dy;
            if (footer.getHeight() + y < parent.getHeight()) {
                y = parent.getHeight() - footer.getHeight();
            }
            if (y > parent.getHeight()) {
                y = parent.getHeight();
            }
            footer.setY(y);
        }

        @Override
        public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                       @NonNull RecyclerView child, @NonNull View dependency) {
            return dependency.getTag().equals(TAG_HEADER);
        }

        @Override
        public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                              @NonNull RecyclerView child,
                                              @NonNull View dependency) {
            CollapseCoordinatorLayout ccl = (CollapseCoordinatorLayout) parent;
            // The footer is glued below the header only in the collapsed, idle state; otherwise
            // the animations or nested scrolls own its position.
            if (!ccl.collapse || ccl.animating) {
                return false;
            }
            boolean handled = true;
            child.setY(dependency.getY() + dependency.getHeight());
            return handled;
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent,
                                             @NonNull RecyclerView child, @NonNull MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                pullBack = 0;
            }
            return super.onInterceptTouchEvent(parent, child, ev);
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                      @NonNull RecyclerView child, @NonNull View target, int dx, int dy,
                                      @NonNull int[] consumed, int type) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            Object tag = target.getTag();
            // Only scrolls coming from the footer or the collapse list move the footer, and both
            // views are looked up again by tag.
            if (tag.equals(TAG_FOOTER) || tag.equals(TAG_COLLAPSE)) {
                RecyclerView collapseView = coordinatorLayout.findViewWithTag(TAG_COLLAPSE);
                View footerView = coordinatorLayout.findViewWithTag(TAG_FOOTER);
                int deltaBack = -1;
                // For dy > 0, the footer rises while it is on screen or while the collapse list
                // shows its first item completely. Any other upward scroll parks the footer at the
                // bottom edge and leaves dy to the list.
                if (dy > 0) {
                    LinearLayoutManager lm = (LinearLayoutManager) collapseView.getLayoutManager();
                    int pos = lm.findFirstCompletelyVisibleItemPosition();
                    if (footerView.getY() < coordinatorLayout.getHeight() || pos == 0) {
                        moveFooter(coordinatorLayout, footerView, dy);
                        // The whole dy is consumed even when moveFooter clamped part of it away.
                        consumed[1] = dy;
                    } else {
                        footerView.setY(coordinatorLayout.getHeight());
                    }
                } else {
                    // For dy < 0, the footer drops while above the bottom edge. Once there, a pull
                    // is counted only when the last item of the collapse list is fully
                    // visible.
                    if (footerView.getY() < coordinatorLayout.getHeight()) {
                        moveFooter(coordinatorLayout, footerView, dy);
                        consumed[1] = dy;
                    } else {
                        LinearLayoutManager lm = (LinearLayoutManager) collapseView.getLayoutManager();
                        int pos = lm.findLastCompletelyVisibleItemPosition();
                        if (pos == collapseView.getAdapter().getItemCount() - 1) {
                            deltaBack = -dy;
                        }
                    }
                }
                // Only the branch where the collapse list has fully reached its last item sets
                // deltaBack; every other step clears the count.
                if (deltaBack >= 0) {
                    pullBack += deltaBack;
                    CollapseCoordinatorLayout mCCL = (CollapseCoordinatorLayout) coordinatorLayout;
                    if (pullBack > mCCL.pullBackThreshold) {
                        return;
                    }
                } else {
                    pullBack = 0;
                }
            }
        }

        /**
         * This accepts only vertical nested scrolls in the expanded, idle state. HeaderBehavior
         * accepts only the collapsed state, so the two never handle the same scroll.
         */
        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull RecyclerView child, @NonNull View directTargetChild,
                                           @NonNull View target, int nestedScrollAxes, int type) {
            CollapseCoordinatorLayout ccl = (CollapseCoordinatorLayout) coordinatorLayout;
            return !ccl.collapse && !ccl.animating
                    && ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
        }
    }

    /**
     * This is attached to the collapse list and keeps it directly above the footer.
     */
    public static class CollapseBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

        public CollapseBehavior() {

        }

        public CollapseBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                       @NonNull RecyclerView child, @NonNull View dependency) {
            return dependency.getTag().equals(TAG_FOOTER);
        }

        @Override
        public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                              @NonNull RecyclerView child,
                                              @NonNull View dependency) {
            // The list's y is the footer's y minus the list's height, e.g. a footer at 1000 with a
            // 900px list gives 100. If that would put the list's bottom past the layout's bottom,
            // the list stops at parent height minus its own height.
            float y = dependency.getY() - child.getHeight();
            if (child.getHeight() + y > parent.getHeight()) {
                y = parent.getHeight() - child.getHeight();
            }
            child.setY(y);
            return true;
        }

    }

    /**
     * This is attached to the header list. While collapsed and idle, it turns vertical drags on
     * the header or footer into header movement, and FooterBehavior then pulls the footer along
     * below it.
     */
    public static class HeaderBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

        public HeaderBehavior() {

        }

        public HeaderBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The header stops at y 0, so its top never moves below the top edge: a header at -100
         * with dy -300 would reach 200 and is held at 0.
         */
        private void moveHeaderDown(View parent, View header, View footer, int dy) {
            float y = header.getY() - dy;
            if (y > 0) {
                y = 0;
            }
            header.setY(y);
        }

        /**
         * The header moves up by the distance the footer may rise. The footer's target y is
         * clamped so its bottom stays on the bottom edge. Example: with parent 1200 and a 400px
         * footer at 1000, dy 300 gives 700, raised to 800, so the header moves up 200 rather than
         * 300.
         */
        private void moveHeaderUp(View parent, View header, View footer, int dy) {
            float pY = footer.getY();
            float dY = pY - dy;
            if (footer.getHeight() + dY < parent.getHeight()) {
                dY = parent.getHeight() - footer.getHeight();
            }
            float total = dY - pY;
            header.setY(header.getY() + total);
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                      @NonNull RecyclerView child, @NonNull View target, int dx, int dy,
                                      @NonNull int[] consumed, int type) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            Object tag = target.getTag();
            if (tag.equals(TAG_FOOTER) || tag.equals(TAG_HEADER)) {
                RecyclerView header = coordinatorLayout.findViewWithTag(TAG_HEADER);
                RecyclerView footer = coordinatorLayout.findViewWithTag(TAG_FOOTER);
                // Scrolling up moves the header only while the footer's bottom is still below the
                // layout. It moves at once when the footer's top is on screen; otherwise it waits
                // until the header list shows its last item completely.
                if (dy > 0 && footer.getY() + footer.getHeight() > coordinatorLayout.getHeight()) {
                    if (footer.getY() < coordinatorLayout.getHeight()) {
                        moveHeaderUp(coordinatorLayout, header, footer, dy);
                        consumed[1] = dy;
                    } else {
                        if (((LinearLayoutManager) header.getLayoutManager())
                                .findLastCompletelyVisibleItemPosition() == header.getAdapter()
                                .getItemCount() - 1) {
                            moveHeaderUp(coordinatorLayout, header, footer, dy);
                            consumed[1] = dy;
                        }
                    }
                } else if (dy < 0 && header.getY() < 0) {
                    if (header.getY() + header.getHeight() > 0) {
                        moveHeaderDown(coordinatorLayout, header, footer, dy);
                        consumed[1] = dy;
                    } else {
                        if (((LinearLayoutManager) footer.getLayoutManager())
                                .findLastCompletelyVisibleItemPosition() == footer.getAdapter()
                                .getItemCount() - 1) {
                            moveHeaderDown(coordinatorLayout, header, footer, dy);
                            consumed[1] = dy;
                        }
                    }
                }
            }
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull RecyclerView child, @NonNull View directTargetChild,
                                           @NonNull View target, int nestedScrollAxes, int type) {
            CollapseCoordinatorLayout ccl = (CollapseCoordinatorLayout) coordinatorLayout;
            return ccl.collapse && !ccl.animating
                    && ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
        }
    }
}
