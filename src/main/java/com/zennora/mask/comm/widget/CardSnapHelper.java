/*
 * Snaps a RecyclerView laid out by SwipeCardLayoutManager to whole cards and reports which card
 * has focus. attachToRecyclerView registers this helper as the fling listener, plus a scroll
 * listener and a child-attach listener. A fast fling passes its projected vertical distance, from
 * a Scroller, to findTargetSnapPosition. A drag that settles passes zero extra distance. That
 * method compares the top card's offset with 30% of its height to choose the target, and the view
 * then smooth-scrolls there. newFocus holds the chosen target. updateFocus sends
 * onCardFocus(curFocus, newFocus) only while scrolling is idle and the scrolling flag, set only by
 * scrollers from getSmoothScroller, is false. onCardRemoved adjusts the stored focus after a
 * removal.
 */
package com.zennora.mask.comm.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.zennora.mask.comm.util.AppLog;

public class CardSnapHelper extends RecyclerView.OnFlingListener {

    /**
     * Share of the top card's height a move must pass to change card; a 400 px card gives a
     * standard of 120 px.
     */
    private static final float THRESHOLD = 0.3f;

    private RecyclerView mRecyclerView;
    private Scroller mGravityScroller;

    private CardSnapListener listener;

    /**
     * Starts at -1, so the first onCardFocus call reports prev as -1.
     */
    private int curFocus = -1;
    private int newFocus = 0;

    /**
     * update focus on view attached even when not scrolling,
     * notify this callback after layout manager is configured,
     * so that we can get the decorated layout info
     */
    private boolean initFocus = true;
    /**
     * from last scroll state
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * whether it's scrolling animation
     */
    private boolean scrolling = false;
    /**
     * scroll callback
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        /**
         * if not scrolled, this scroll state is not the result of scrolling
         */
        boolean mScrolled = false;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            AppLog.d("logcard", "scroll: state=" + newState + ", scrolled=" + mScrolled);
            scrollState = newState;
            // Snaps only when real movement happened since the last idle state, so idle changes
            // without movement do not snap again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                mScrolled = false;
                // at last of scroll, make sure last layout is right positioned
                snapToTargetExistingView(recyclerView);
            }
            checkState();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Callbacks with both deltas zero do not count as movement.
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
            checkState();
        }

        /**
         * when scroll ended, we scrolled to target position to make it stable
         * @param recyclerView recyclerview
         */
        void snapToTargetExistingView(RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A dy of 0 means the target is chosen from where the top card rests now.
            int targetSnapPosition = findTargetSnapPosition(layoutManager, 0);
            if (targetSnapPosition == RecyclerView.NO_POSITION) {
                return;
            }

            // set newFocus
            newFocus = targetSnapPosition;

            // smooth scroll to target
            recyclerView.smoothScrollToPosition(targetSnapPosition);
            AppLog.d("logcard", "scroll: target=" + targetSnapPosition);
        }
    };
    /**
     * when layout manager is configured, update curFocus to initial value
     */
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Only the first child attached after setup or after onCardRemoved triggers a report,
            // so the initial focus is sent once there are laid-out children.
            if (initFocus) {
                initFocus = false;
                updateFocus();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private int[] calculateScrollDistance(int velocityX, int velocityY) {
        int[] outDist = new int[2];
        // Starting at 0,0 with unbounded limits, the final X and Y are the projected fling
        // distance in pixels; only Y is used afterwards.
        mGravityScroller.fling(0, 0, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        outDist[0] = mGravityScroller.getFinalX();
        outDist[1] = mGravityScroller.getFinalY();
        return outDist;
    }

    private void checkState() {
        // Both conditions are needed: the RecyclerView is idle and no scroller from
        // getSmoothScroller is running. Otherwise the report waits for onStop or the next idle
        // state. It may fire again with prev equal to now.
        if (!scrolling && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            updateFocus();
        }
    }

    private void destroyCallbacks() {
        // Removes exactly what setupCallbacks registered.
        mRecyclerView.removeOnScrollListener(scrollListener);
        mRecyclerView.setOnFlingListener(null);
        mRecyclerView.removeOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * get target position after drag gesture + fling
     * @param layoutManager layout manager
     * @param dy delta y
     * @return target position to scroll when gesture ends
     */
    private int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int dy) {
        // The cast requires the RecyclerView to use SwipeCardLayoutManager; any other layout
        // manager throws ClassCastException.
        SwipeCardLayoutManager cardLayoutManager = (SwipeCardLayoutManager) layoutManager;
        if (cardLayoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }

        View topView = cardLayoutManager.getFirstVisibleView();
        if (topView == null) {
            return RecyclerView.NO_POSITION;
        }

        int topPosition = mRecyclerView.getChildLayoutPosition(topView);
        // threshold relative to the card height
        int standard = (int) (topView.getHeight() * THRESHOLD);
        // The top card is at or past the current target, so its own offset decides whether to step
        // forward or back.
        if (topPosition >= newFocus) {

            // top card is focused position, maybe focus other
            int dest = Math.abs(topView.getTop()) + dy;
            if (dest <= standard) {
                if (dest < -standard) {

                    // moved back past the threshold, focus previous card
                    topPosition --;
                }
            } else {

                // satisfied, must be next card position
                topPosition ++;
            }
        } else {

            // top card is not focused position
            int dest = Math.abs(topView.getTop() + topView.getHeight()) - dy;
            if (dest <= standard) {
                // satisfied
                if (dest < -standard) {
                    topPosition += 2;
                } else {
                    topPosition ++;
                }
            } else {
                // not satisfied, focus itself
                ;
            }
        }
        // With 10 items and getCardsHold() 2, any result of 8 or more becomes 7, so the last two
        // positions are never a target.
        if (topPosition >= layoutManager.getItemCount() - cardLayoutManager.getCardsHold()) {

            // allow last card still selectable
            topPosition = layoutManager.getItemCount() - 1 - cardLayoutManager.getCardsHold();
        }
        // Catches stepping back from position 0, and also the clamp above giving a negative value
        // when itemCount is at most getCardsHold().
        if (topPosition < 0) {

            // at least one
            topPosition = 0;
        }
        AppLog.d("logcard", "findTargetSnap=" + topPosition);
        return topPosition;
    }

    private int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int[] distance = calculateScrollDistance(velocityX, velocityY);
        // Only the vertical distance decides the target; horizontal velocity matters only for
        // onFling's speed threshold.
        return findTargetSnapPosition(layoutManager, distance[1]);
    }

    private void setupCallbacks() throws IllegalStateException {
        // A RecyclerView holds one OnFlingListener, so this throws instead of replacing one that
        // is already set.
        if (mRecyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.setOnFlingListener(this);
        mRecyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    private boolean snapFromFling(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // newFocus is not set here; it is set when the resulting scroll goes idle and
        // snapToTargetExistingView runs.
        int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        mRecyclerView.smoothScrollToPosition(targetPosition);
        // Returning true tells the RecyclerView the fling was handled, so it runs no fling of its
        // own.
        return true;
    }

    private void updateFocus() {
        AppLog.d("logcard", "updateFocus: old=" + curFocus + ", new=" + newFocus);
        if (listener != null) {
            listener.onCardFocus(curFocus, newFocus);
        }
        // curFocus catches up only after the listener has seen both values.
        curFocus = newFocus;
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView, CardSnapListener listener) throws IllegalStateException {

        // Attaching the same view again keeps the existing listener and callbacks.
        if (mRecyclerView == recyclerView) {
            return; // nothing to do
        }
        if (mRecyclerView != null) {
            destroyCallbacks();
        }
        mRecyclerView = recyclerView;
        this.listener = listener;
        if (mRecyclerView != null) {
            setupCallbacks();
            // A new Scroller is built on each attach, using the attached view's context.
            mGravityScroller = new Scroller(mRecyclerView.getContext(),
                    new DecelerateInterpolator());
        }
    }

    public LinearSmoothScroller getSmoothScroller(RecyclerView recyclerView) {
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {

                SwipeCardLayoutManager layoutManager =
                        (SwipeCardLayoutManager) mRecyclerView.getLayoutManager();

                // The target card's decorated bottom is compared against the active card's bottom
                // edge.
                int top = layoutManager.getDecoratedBottom(view);

                if (top <= layoutManager.getActiveCardBottom()) {
                    AppLog.d("logcard", "calculateDyToMakeVisible 1:" + (layoutManager.getActiveCardBottom() - top));
                    // A card whose bottom is at or above the active bottom moves down by the gap:
                    // active bottom 800 and card bottom 500 give 300.
                    return layoutManager.getActiveCardBottom() - top;
                }

                // bottom card
                View topView = layoutManager.getFirstVisibleView();
                if (topView == null) {
                    // The gap is scaled by cardHeight / cardsStep: a gap of -100 with height 400
                    // and step 50 gives -800.
                    return (int) Math.floor(
                            (layoutManager.getActiveCardBottom() - top)
                            * layoutManager.getCardHeight()
                            / layoutManager.getCardsStep()
                    );
                }
                AppLog.d("logcard", "calculateDyToMakeVisible 2:" + layoutManager.getDecoratedBottom(topView));
                // Otherwise the visible top card's decorated bottom is moved up past the top edge.
                return -layoutManager.getDecoratedBottom(topView);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 45 ms per inch: at 480 dpi this is about 0.094 ms per pixel, so 1000 px takes
                // about 94 ms.
                return 45f / displayMetrics.densityDpi;
            }

            @Override
            public void onStart() {
                AppLog.d("logfd", "scroller onStart");
                // Set before the animation so checkState holds off focus reports while it runs.
                scrolling = true;
                super.onStart();
            }

            @Override
            public void onStop() {
                AppLog.d("logfd", "scroller onStop");
                scrolling = false;
                super.onStop();
                // Checks again after the flag clears, so focus is reported even if the
                // RecyclerView already went idle during the animation.
                checkState();
            }
        };
    }

    /**
     * Call after the adapter has removed the item, because the bounds check uses the new item
     * count.
     */
    public void onCardRemoved(int position) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // ensure focus update once
        curFocus = -1;
        // newFocus 5 with position 3 removed becomes 4; removing the last card at 5, leaving 5
        // items, also becomes 4.
        if ((newFocus == position && newFocus >= adapter.getItemCount()) || newFocus > position) {
            // if removed last card, newFocus is out of bounds
            // or when new focus card after removed, decrease it
            newFocus--;
        }
        // Together with curFocus -1, the next child attach reports (-1, newFocus) once.
        initFocus = true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int minFlingVelocity = mRecyclerView.getMinFlingVelocity();
        // When both velocities are at or below the minimum, false lets the RecyclerView handle the
        // gesture, and the drag settles through the idle snap.
        return (Math.abs(velocityY) > minFlingVelocity
                || Math.abs(velocityX) > minFlingVelocity)
                && snapFromFling(layoutManager, velocityX, velocityY);
    }

    public interface CardSnapListener {
        void onCardFocus(int prev, int now);
    }
}
