/*
 * Drives a swipe-to-refresh, paged list of feed rows, mirrors audio playback state into those rows
 * and passes every request on to the presenter. initViews builds the RecyclerView, the adapter and
 * the listeners, and it must run before any other callback because they all use feedAdapter.
 * Presenter results come back through doFeeds or doFeedsError, which replace or append rows,
 * update the load-more footer and re-check the empty view. Player callbacks find the row whose
 * feed uid equals the media item id and change only that row's play state. Subclasses adjust
 * behaviour through getAdapter, convertFeeds and initEmptyView.
 */
package com.zennora.mask.feed.page.view;

import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.view.BaseView;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.adapter.FeedsAdapter;
import com.zennora.mask.feed.page.contract.FeedsContract;
import com.zennora.mask.player.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class FeedListViewDelegate<P extends FeedsContract.Presenter> extends BaseView<P> implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, FeedsContract.View<P> {
    private SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected FeedsAdapter feedAdapter;

    /**
     * Factory hook called once in initViews; subclasses can return a different FeedsAdapter here.
     */
    protected FeedsAdapter getAdapter() {
        return new FeedsAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_fragment_list;
    }

    @Override
    public void initViews(View mRootView) {
        super.initViews(mRootView);
        swipeRefreshLayout = mRootView.findViewById(R.id.feeds_swipe_refresh);
        recyclerView = mRootView.findViewById(R.id.feeds_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the per-row notifyChanged calls from playback updates rebind the
        // row without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp10), getResources().getDimensionPixelSize(R.dimen.dp5)));
        feedAdapter = getAdapter();
        // Load more is requested once the list scrolls to within 2 rows of the end, before the
        // very last row appears.
        feedAdapter.setPreLoadNumber(2);
        feedAdapter.closeLoadAnimation();
        feedAdapter.bindToRecyclerView(recyclerView);
        feedAdapter.setOnItemClickListener(this);
        feedAdapter.setOnItemChildClickListener(this);
        feedAdapter.setOnLoadMoreListener(this, recyclerView);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorRefresh));
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void checkNoData() {
        initEmptyView();
    }

    public void initEmptyView() {
        if (null != recyclerView) {
            // The default empty view is created only once and reused by later checkNoData calls;
            // the adapter shows it when it has no rows.
            if (feedAdapter.getEmptyView() == null) {
                View empty = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.comm_blank_no_content, null);
                feedAdapter.setEmptyView(empty);
                empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().refreshFeeds(false);
                    }
                });
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (DebouncedClickUtil.isFastClick(view))
            return;
        int viewId = view.getId();
        if (viewId == R.id.item_feed_audio_button) {
            FeedSectionBean feedSectionBean = feedAdapter.getItem(position);
            if (feedSectionBean == null) {
                return;
            }
            // A row that is PLAYING is paused; any other state, including LOADING or ERROR, starts
            // playback.
            if (feedSectionBean.getPlayState().compareTo(PlayerState.PLAYING) == 0) {
                getPresenter().pauseFeed(feedSectionBean.t);
            } else {
                getPresenter().playFeed(feedSectionBean.t);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (DebouncedClickUtil.isFastClick(view))
            return;
        FeedSectionBean feedSectionBean = feedAdapter.getItem(position);
        if (feedSectionBean != null && feedSectionBean.t != null) {
            getPresenter().gotoFeedDetail(feedSectionBean.t);
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().refreshFeeds(false);
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().loadMoreFeeds();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        AppLog.d("logrec", "setRefreshing:" + refreshing);
    }

    /**
     * A null input becomes an empty list so that wrapFeeds can iterate over it. Subclasses
     * override this method to add or reorder items before they are wrapped.
     */
    protected List<FeedSectionBean> convertFeeds(boolean refreshing, List<FeedShipBrief> items) {
        items = items == null ? new ArrayList<FeedShipBrief>() : items;
        return wrapFeeds(items);
    }

    @Override
    public void doFeeds(List<FeedShipBrief> items, boolean refreshing, boolean hasMore) {
        if (refreshing) {
            // A refresh discards the existing rows; otherwise the new page is appended after them.
            feedAdapter.replaceData(convertFeeds(refreshing, items));
        } else {
            feedAdapter.addData(convertFeeds(refreshing, items));
        }
        // When hasMore is false, the end-of-list footer is shown and the adapter stops requesting
        // further pages.
        if (hasMore) {
            feedAdapter.loadMoreComplete();
        } else {
            feedAdapter.loadMoreEnd();
        }
        checkNoData();
    }

    @Override
    public void doFeedsError(String msg) {
        showMessage(MsgType.NORMAL, msg);
        // The footer switches to its failed state, and the rows already loaded stay as they are.
        feedAdapter.loadMoreFail();
        checkNoData();
    }


    protected List<FeedSectionBean> wrapFeeds(List<FeedShipBrief> items) {
        List<FeedSectionBean> feedSectionBeans = new ArrayList<>(items.size());
        for (FeedShipBrief item : items) {
            FeedSectionBean space;
            // Each row captures the presenter's current player state for its feed, so a feed that
            // is already playing shows as playing when the list is rebuilt.
            space = FeedSectionBean.fromFeedShipBrief(item, getPresenter().getContainer(), getPresenter().getPlayerState(item));
            feedSectionBeans.add(space);
        }
        return feedSectionBeans;
    }

    private void switchPlayState(MediaItem mediaItem, PlayerState playerState) {
        List<FeedSectionBean> feedSectionBeans = feedAdapter.getData();
        for (int i = 0; i < feedSectionBeans.size(); i++) {
            FeedSectionBean feedSectionBean = feedSectionBeans.get(i);
            FeedShipBrief feedShipBrief = feedSectionBean.t;
            // Only the first row whose uid equals the media item id is updated, and a feed with no
            // uid is never matched.
            if (feedShipBrief != null && feedShipBrief.getUid() != null && feedShipBrief.getUid().equals(mediaItem.getId())) {
                feedSectionBean.setPlayState(playerState);
                feedAdapter.notifyChanged(i);
                break;
            }
        }
    }

    @Override
    public void onPlayLoading(MediaItem mediaItem) {
        switchPlayState(mediaItem, PlayerState.LOADING);
    }

    @Override
    public void onPauseFeed(MediaItem mediaItem) {
        switchPlayState(mediaItem, PlayerState.PAUSE);
    }

    @Override
    public void onPlayFeed(MediaItem mediaItem) {
        switchPlayState(mediaItem, PlayerState.PLAYING);
    }

    @Override
    public void onStopFeed(MediaItem mediaItem) {
        switchPlayState(mediaItem, PlayerState.STOP);
    }

    @Override
    public void onPlayError(MediaItem mediaItem) {
        switchPlayState(mediaItem, PlayerState.ERROR);
    }

    @Override
    public void onPlayCompleted(MediaItem mediaItem) {
        switchPlayState(mediaItem, PlayerState.COMPLETED);
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int bottomSpacing;

        public SpacingItemDecoration(int spacing, int bottomSpacing) {
            this.spacing = spacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same horizontal inset and the same top and bottom inset, so two
            // neighbouring items are separated by twice bottomSpacing. With the dp10 and dp5
            // values from initViews, that gives 10dp on each side and 10dp between rows.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = bottomSpacing;
            outRect.bottom = bottomSpacing;

        }
    }
}
