package com.zennora.mask.comm.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays cards out as a stack: the top card fills the list above a bottom strip, the next
 * {@link #getCardsHold()} cards wait beneath it, each one step lower. Scrolling up moves the top
 * card off by the scrolled pixels while the waiting cards rise by one step per card height.
 * {@link CardSnapHelper} snaps to one card per gesture, {@link CardViewUpdater} scales the cards.
 */
public class SwipeCardLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /** The view holders of the cards this layout manager stacks: told whether their content shows. */
    public interface CardViewHolder {
        void onShow();

        void onHide();
    }

    private static final int CARDS_HOLD = 2;

    private final CardSnapHelper snapHelper = new CardSnapHelper();
    private final CardViewUpdater viewUpdater = new CardViewUpdater();
    private final float cardsStep;
    private final float cardsBottomOffset;
    private int scrollY;

    public SwipeCardLayoutManager(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        cardsStep = 10 * density;
        cardsBottomOffset = 2 * cardsStep;
        viewUpdater.onLayoutManagerInitialized(this);
    }

    public void attachToRecyclerView(RecyclerView recyclerView, CardSnapHelper.CardSnapListener listener) {
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView, listener);
    }

    public int getCardsHold() {
        return CARDS_HOLD;
    }

    public float getCardsStep() {
        return cardsStep;
    }

    public float getCardsBottomOffset() {
        return cardsBottomOffset;
    }

    /** Where the bottom of the top card rests. */
    public int getActiveCardBottom() {
        return (int) (getHeight() - cardsBottomOffset);
    }

    public int getCardHeight() {
        return Math.max(1, getActiveCardBottom() - getPaddingTop());
    }

    /** The top card, or null when none is laid out. */
    public View getFirstVisibleView() {
        int top = scrollY / getCardHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getPosition(child) == top) {
                return child;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
        fill(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, maxScroll(state.getItemCount())));
        int consumed = target - scrollY;
        scrollY = target;
        fill(recycler, state);
        return consumed;
    }

    private int maxScroll(int itemCount) {
        return Math.max(0, itemCount - 1) * getCardHeight();
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int cardHeight = getCardHeight();
        int top = scrollY / cardHeight;
        int offset = scrollY % cardHeight;
        int last = Math.min(state.getItemCount() - 1, top + CARDS_HOLD);
        // deepest card first, so the top card is drawn over the stack
        for (int position = last; position >= top; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            // the card keeps its side and top margins; its bottom rests on the stack's line, the strip below spaces it
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = getPaddingLeft() + params.leftMargin;
            int right = getWidth() - getPaddingRight() - params.rightMargin;
            int height = cardHeight - params.topMargin;
            view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            int bottom;
            if (position == top) {
                bottom = getActiveCardBottom() - offset;
            } else {
                bottom = (int) (getActiveCardBottom() + cardsStep * (position - top - offset / (float) cardHeight));
            }
            layoutDecorated(view, left, bottom - height, right, bottom);
            viewUpdater.updateView(view, position == top ? 0f : top - position);
            RecyclerView.ViewHolder holder = ((RecyclerView) view.getParent()).getChildViewHolder(view);
            if (holder instanceof CardViewHolder) {
                // the top card and the one it uncovers show their content, the deeper ones only the card
                if (position <= top + 1) {
                    ((CardViewHolder) holder).onShow();
                } else {
                    ((CardViewHolder) holder).onHide();
                }
            }
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = snapHelper.getSmoothScroller(recyclerView);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(0, targetPosition < scrollY / getCardHeight() ? -1 : 1);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            snapHelper.onCardRemoved(positionStart);
        }
    }
}
