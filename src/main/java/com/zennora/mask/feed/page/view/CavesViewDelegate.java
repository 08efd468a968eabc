/*
 * Shows the browsable cave list as a three-column grid with paged load-more, where tapping a cave
 * opens its detail through the presenter. An empty view also serves as a retry control.
 * doCavesError shows the message and reveals that view, a tap on it asks the presenter to refresh,
 * and any delivered page hides it again. doCaves replaces the grid when the page index is 1 or
 * lower and appends later pages.
 */
package com.zennora.mask.feed.page.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.view.BaseView;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.page.adapter.CavesAdapter;
import com.zennora.mask.feed.page.contract.CavesContract;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description <CavesViewDelegate> 语乡列表界面
 *
 */
public class CavesViewDelegate extends BaseView<CavesContract.Presenter> implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, CavesContract.View {

    private RecyclerView recyclerView;

    private CavesAdapter cavesAdapter;

    /**
     * Shown after a failed load and hidden on any successful page, even one with no items.
     */
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.cave_fragment_grid;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        recyclerView = view.findViewById(R.id.caves_recycler);
        emptyView = view.findViewById(R.id.comm_empty_text);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp20)));

        cavesAdapter = new CavesAdapter();
        cavesAdapter.setPreLoadNumber(2);
        cavesAdapter.closeLoadAnimation();
        cavesAdapter.bindToRecyclerView(recyclerView);
        cavesAdapter.setOnItemClickListener(this);
        cavesAdapter.setOnLoadMoreListener(this, recyclerView);

        // Tapping the empty view retries from the start through refreshCaves rather than loading
        // the next page.
        emptyView.setOnClickListener(v -> getPresenter().refreshCaves());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Repeated fast taps are dropped, so one burst of taps opens the detail screen once.
        if (DebouncedClickUtil.isFastClick(view)) {
            return;
        }
        TopicBrief cave = cavesAdapter.getItem(position);
        if (cave != null) {
            getPresenter().gotoCaveDetail(cave);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().loadMoreCaves();
    }

    @Override
    public void doCaves(BasePageBean<TopicBrief> page) {
        List<TopicBrief> items = page.getItems();
        if (items == null) {
            items = new ArrayList<>();
        }
        if (page.getPageIndex() <= 1) {
            cavesAdapter.replaceData(items);
        } else {
            cavesAdapter.addData(items);
        }
        if (page.hasMore()) {
            cavesAdapter.loadMoreComplete();
        } else {
            cavesAdapter.loadMoreEnd(true);
        }
        // Hidden even when the page has no items, so an empty first page shows a blank grid rather
        // than the retry view.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void doCavesError(String message) {
        showMessage(MsgType.NORMAL, message);
        // The footer also enters its failed state, so after a failed later page both the footer
        // and the empty view offer a retry.
        cavesAdapter.loadMoreFail();
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same half-gap split between columns as the selection grid, but puts the gap below
     * each item instead of above it.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing){
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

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
            // Example with a 20 px gap: each row has 0 above and 20 below, so the first row
            // touches the top and the last row ends with a gap.
            outRect.top = 0;
            outRect.bottom = spacing;
        }
    }
}
