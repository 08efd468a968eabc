// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the "load more" row at the list's end, showing one of
// its loading / failed / ended child views by status. Subclasses name a layout and the three child ids.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int status = STATUS_DEFAULT;

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    public int getLoadMoreStatus() {
        return status;
    }

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), status == STATUS_LOADING);
        holder.setGone(getLoadFailViewId(), status == STATUS_FAIL);
        holder.setGone(getLoadEndViewId(), status == STATUS_END);
    }

    protected abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
