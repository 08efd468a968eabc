package com.zennora.mask.comm.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 网格布局中 item 之间的间隔
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Column is taken as position modulo spanCount, so every item is assumed to span exactly one
     * column.
     */
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; //item column

        if (includeEdge) {
            // With edges, every gap including the outer ones equals spacing; spanCount 3 and
            // spacing 30 give (left,right) of (30,10), (20,20), (10,30).
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, the outer sides get 0 and inner gaps still total spacing; spanCount 3
            // and spacing 30 give (0,20), (10,10), (20,0).
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            outRect.bottom = 0;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
