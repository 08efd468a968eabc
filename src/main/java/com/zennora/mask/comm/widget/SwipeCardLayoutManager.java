package com.zennora.mask.comm.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards: the focused card on top fills the list down to the active card bottom, the
 * next cards wait below it, each one step lower and smaller. Scrolling up slides the top card out
 * upwards and raises the next one; each card takes one active card bottom of scroll. Snapping to
 * one card per gesture and the focus reports come from CardSnapHelper, scale and elevation from
 * CardViewUpdater.
 */
public class SwipeCardLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /** Cards waiting under the top card. */
    private static final int CARDS_HOLD = 1;

    private final int cardsStep;
    private final CardSnapHelper snapHelper = new CardSnapHelper();
    private final CardViewUpdater viewUpdater = new CardViewUpdater();
    private int scrollY;

    public SwipeCardLayoutManager(Context context) {
        cardsStep = (int) (12 * context.getResources().getDisplayMetrics().density);
        viewUpdater.onLayoutManagerInitialized(this);
    }

    /**
     * Lays the list out with this manager and snaps it card by card, reporting focus to listener.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, CardSnapHelper.CardSnapListener listener) {
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView, listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
    }

    public int getCardsHold() {
        return CARDS_HOLD;
    }

    public int getCardsStep() {
        return cardsStep;
    }

    public int getCardsBottomOffset() {
        return CARDS_HOLD * cardsStep;
    }

    /** Bottom of the focused card at rest. */
    public int getActiveCardBottom() {
        return getHeight() - getPaddingBottom() - getCardsBottomOffset();
    }

    /** Scroll one card takes: its way from the active card bottom up to 0. */
    public int getCardHeight() {
        return getActiveCardBottom();
    }

    /** The top card: the first laid-out card still (partly) on screen. */
    public View getFirstVisibleView() {
        View first = null;
        int firstPosition = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (getDecoratedBottom(child) > 0 && position < firstPosition) {
                first = child;
                firstPosition = position;
            }
        }
        return first;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollY = 0;
            return;
        }
        scrollY = Math.min(scrollY, maxScroll(state.getItemCount()));
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, maxScroll(state.getItemCount())));
        int consumed = target - scrollY;
        scrollY = target;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollY = Math.max(0, position) * getCardHeight();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = snapHelper.getSmoothScroller(recyclerView);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(0, targetPosition * getCardHeight() < scrollY ? -1 : 1);
    }

    private int maxScroll(int itemCount) {
        return Math.max(0, (itemCount - 1) * getCardHeight());
    }

    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        int cardHeight = getCardHeight();
        if (cardHeight <= 0) {
            return;
        }
        int first = scrollY / cardHeight;
        int last = Math.min(itemCount - 1, first + CARDS_HOLD + 1);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // The deepest card first, so the top card is drawn last, above the others.
        for (int position = last; position >= first; position--) {
            int offset = position * cardHeight - scrollY;
            int bottom;
            float scroll;
            if (offset <= 0) {
                bottom = getActiveCardBottom() + offset;
                scroll = 0f;
            } else {
                bottom = getActiveCardBottom() + Math.round(Math.min(1f * offset / cardHeight, CARDS_HOLD + 1) * cardsStep);
                scroll = -1f;
            }
            if (bottom <= 0) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cardHeight - getPaddingTop(), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, left, bottom - (cardHeight - getPaddingTop()), right, bottom);
            viewUpdater.updateView(view, scroll);
            RecyclerView.ViewHolder holder = getHolder(view);
            if (holder instanceof CardViewHolder) {
                // The top card and the one it uncovers show their content, deeper ones only the card
                if (offset <= cardHeight) {
                    ((CardViewHolder) holder).onShow();
                } else {
                    ((CardViewHolder) holder).onHide();
                }
            }
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeDetachedView(holder.itemView);
            recycler.recycleView(holder.itemView);
        }
    }

    private RecyclerView.ViewHolder getHolder(View view) {
        RecyclerView parent = (RecyclerView) view.getParent();
        return parent == null ? null : parent.getChildViewHolder(view);
    }

    /** A card's holder hears when its content is shown or only the card. */
    public interface CardViewHolder {
        void onShow();

        void onHide();
    }
}
