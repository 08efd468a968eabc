/*
 * Supplies the layout and the loading, failed and end view ids that the recommend feed's load-more
 * footer switches between.
 */
package com.zennora.mask.feed.page.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zennora.mask.feed.R;

/**
 * 加载更多view
 *
 */
public final class RecommendLoadMoreView extends LoadMoreView {

    @Override
    public final int getLayoutId() {
        return R.layout.feed_recommend_load_more;
    }

    @Override
    public final int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public final int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    public final int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
