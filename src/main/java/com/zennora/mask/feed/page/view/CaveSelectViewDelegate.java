/*
 * Shows caves for the user to pick, as a three-column grid with pull-to-refresh and paged
 * load-more. Swipe and load-more requests go to the presenter, which answers through doCaves,
 * doCavesError and setRefreshing. doCaves replaces the list when the page index is 1 or lower and
 * appends otherwise. A tapped cave is handed to the presenter's selectCave. initViews must run
 * before any presenter callback, because it creates the adapter and the refresh layout those
 * callbacks use.
 */
package com.zennora.mask.feed.page.view;

import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.view.BaseToolbarView;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.page.adapter.CavesAdapter;
import com.zennora.mask.feed.page.contract.CaveSelectContract;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description <CaveSelectViewDelegate> 选择语乡界面
 *
 */
public class CaveSelectViewDelegate extends BaseToolbarView<CaveSelectContract.Presenter> implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, CaveSelectContract.View {

    private RecyclerView recyclerView;

    private CavesAdapter cavesAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.cave_activity_select;
    }

    @Override
    public int getInitNavigationIcon() {
        return R.drawable.comm_toolbar_icon_close;
    }

    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setToolbarTitle(getResources().getString(R.string.cave_select));
        recyclerView = view.findViewById(R.id.cave_select_recycler);

        // Three columns, to match SpacingItemDecoration below, which handles exactly span indices
        // 0, 1 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // With the item animator removed, replaced or appended data appears without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp10)));

        cavesAdapter = new CavesAdapter();
        // Load-more is requested once the list is scrolled to within about two items of its end.
        cavesAdapter.setPreLoadNumber(2);
        cavesAdapter.closeLoadAnimation();
        // bindToRecyclerView sets this adapter on the grid, and setOnLoadMoreListener is given the
        // same grid.
        cavesAdapter.bindToRecyclerView(recyclerView);
        cavesAdapter.setOnItemClickListener(this);
        cavesAdapter.setOnLoadMoreListener(this, recyclerView);

        swipeRefreshLayout = view.findViewById(R.id.cave_select_swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorRefresh));
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // When isFastClick returns true, the click is dropped.
        if (DebouncedClickUtil.isFastClick(view)) {
            return;
        }
        TopicBrief cave = cavesAdapter.getItem(position);
        // getItem yields null for a position outside the data, so a stale position does nothing.
        if (cave != null) {
            getPresenter().selectCave(cave);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().loadMoreCaves();
    }

    @Override
    public void onRefresh() {
        getPresenter().refreshCaves();
    }

    @Override
    public void doCaves(BasePageBean<TopicBrief> page) {
        List<TopicBrief> items = page.getItems();
        if (items == null) {
            items = new ArrayList<>();
        }
        // Example: pageIndex 1 replaces the grid and pageIndex 2 appends; a null item list becomes
        // empty, so a first page with null items clears the grid.
        if (page.getPageIndex() <= 1) {
            cavesAdapter.replaceData(items);
        } else {
            cavesAdapter.addData(items);
        }
        // Load-more stays open while the server reports more pages; the last page ends it with its end
        // view hidden.
        if (page.hasMore()) {
            cavesAdapter.loadMoreComplete();
        } else {
            cavesAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void doCavesError(String message) {
        // The footer switches to its failed state, and the refresh spinner is stopped only through
        // setRefreshing.
        cavesAdapter.loadMoreFail();
    }

    @Override
    public void setRefreshing(boolean refresh) {
        swipeRefreshLayout.setRefreshing(refresh);
    }

    /**
     * Splits the spacing so the outer columns get a full gap at the screen edge and half gaps
     * toward their neighbours, two halves making a full gap between columns. Example with 10 px:
     * column 0 gets left 10 and right 5, column 1 gets 5 and 5, and column 2 gets 5 and 10.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing){
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The cast holds because the grid uses a GridLayoutManager, whose children carry its
            // LayoutParams.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = params.getSpanIndex();

            switch (position){
                case 0:
                    outRect.left = spacing;
                    outRect.right = spacing / 2;
                    break;
                case 1:
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                    break;
                case 2:
                    outRect.left = spacing / 2;
                    outRect.right = spacing;
                    break;
            }
            // Each item gets the gap above it and none below, so the first row also sits one gap
            // below the top.
            outRect.top = spacing;
            outRect.bottom = 0;
        }
    }
}
