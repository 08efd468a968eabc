/*
 * Shows local media files in a four-column grid under a collapsing app bar, previews the tapped
 * file and passes the choice to the presenter. initViews finds the views and records the list
 * container's first laid-out height and Y. It then attaches Behavior, which keeps that container
 * just below the app bar, and sets up the app bar and the grid. The app bar offset listener, the
 * grid scroll listener and Behavior coordinate through the shared flags mIsAppBarExpanded,
 * mIsAppBarCollapsed and isRestored. onLoad merges each loader batch into the adapter, re-sorts it
 * and schedules a delayed click on position 1.
 */
package com.zennora.mask.publish.page.view;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.glide.GlideBuilder;
import com.zennora.mask.comm.mvp.view.BaseWindowView;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.util.ImageUtil;
import com.zennora.mask.comm.widget.GridSpacingItemDecoration;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.bean.MediaStoreFileInfo;
import com.zennora.mask.publish.page.adapter.LocalAlbumAdapter;
import com.zennora.mask.publish.page.contract.LocalAlbumContract;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalAlbumViewDelegate extends BaseWindowView<LocalAlbumContract.Presenter>
        implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, LocalAlbumContract.View {
    private Toolbar mToolbar;
    private TextView mConfirmView;
    private FrameLayout contaniterView;
    private ImageView mPreviewIV;
    private CollapsingToolbarLayout mCollapsToolbar;
    private CoordinatorLayout mCoordinatorLayout;
    private LinearLayout mLinearLayout;
    private AppBarLayout mAppBarLayout;
    private RecyclerView mRecyclerRV;
    private GridLayoutManager layoutManager;
    private LocalAlbumAdapter mAdapter;
    /**
     * True whenever the app bar offset is not 0, meaning it is partly or fully collapsed.
     */
    private boolean mIsAppBarCollapsed = false;
    /**
     * One-shot flag: the offset listener sets it when the offset reaches 0, and the next
     * Behavior.onDependentViewChanged consumes and clears it.
     */
    private boolean mIsAppBarExpanded = false;
    private boolean mScrollVerticalDirection = false;//true向上滚动，false向下滚动

    private final int spanCount = 4;//每行的ITEM个数
    private final int spaceInDp = 2;//每个ITEM间的间距

    /**
     * Stays 0 until the post in initViews runs after the first layout; Behavior ignores the app
     * bar while it is 0.
     */
    private int mRecyclerViewInitHeight = 0;
    private float mRecyclerViewInitY = 0;
    private boolean isRestored = false;//dependent view是否恢复过高度和Y，若有，则在不超过dependency下方时不响应dependency的改变

    private Runnable firstPlayCallback;

    /**
     * Resizes the LinearLayout that wraps the grid, not the RecyclerView itself, and asks for a
     * new layout pass.
     */
    private void adjustRecyclerViewHeight(int height) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mLinearLayout.getLayoutParams();
        layoutParams.height = height;
        mLinearLayout.requestLayout();
    }

    private void initAppBar() {
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // read below, or that call has no bar to return.
        getActivity().setSupportActionBar(mToolbar);
        //取消默认显示Toolbar标题
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.comm_toolbar_icon_close);
        getActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        mCollapsToolbar.setTitleEnabled(false);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the bar is fully expanded; any other value counts as
                // collapsed.
                mIsAppBarCollapsed = i != 0;
                if (i == 0) {
                    mIsAppBarExpanded = true;
                }
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerRV.setLayoutManager(layoutManager);
        // The grid spacing is converted from dp to pixels, e.g. 2 dp at density 3.0 gives 6 px.
        mRecyclerRV.addItemDecoration(new GridSpacingItemDecoration(spanCount, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceInDp, getResources().getDisplayMetrics()), false));
        // With nested scrolling off, grid scrolls do not collapse or expand the app bar, so the
        // scroll listener below expands it by hand.
        mRecyclerRV.setNestedScrollingEnabled(false);
        // A zero change duration makes item updates such as a selection change redraw at once,
        // without a cross-fade.
        mRecyclerRV.getItemAnimator().setChangeDuration(0);
        mRecyclerRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollVerticalDirection = dy < 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Expands the bar when an upward fling is settling, the grid is already at its
                // top, and the bar is collapsed.
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_SETTLING && mScrollVerticalDirection && mIsAppBarCollapsed) {
                    mAppBarLayout.setExpanded(true);
                } else if (!recyclerView.canScrollVertically(1) && !mIsAppBarCollapsed) {
                    //滑到底了
                    Logger.d("!!!!!!!!!");
                }
            }
        });
        mRecyclerRV.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning false leaves fling handling to the RecyclerView's default behaviour.
                return false;
            }
        });

        mAdapter = new LocalAlbumAdapter();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setEnableLoadMore(false);
        mAdapter.closeLoadAnimation();
        // Binding attaches the adapter to the grid, so no separate setAdapter call is made.
        mAdapter.bindToRecyclerView(mRecyclerRV);
    }

    //恢复列表高度并根据第一个可见条目重新定位
    private void restoreRecyclerViewHeight() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mLinearLayout.getLayoutParams();
        // Returns -1 when nothing is visible; y then stays 0 and the container is not moved, but
        // isRestored is still set.
        int itemPosition = layoutManager.findFirstVisibleItemPosition();
        float y = 0;
        if (-1 != itemPosition) {
            View view = layoutManager.findViewByPosition(itemPosition);
            Rect rect = new Rect();
            int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceInDp, getResources().getDisplayMetrics());
            view.getLocalVisibleRect(rect);
            int itemHeight = view.getHeight() + space;
            // Rounds up to whole rows, e.g. position 9 with 4 columns gives (9 + 3) / 4 = 3.
            int rows = (itemPosition + spanCount - 1) / spanCount;
            float pixels;
            // Chooses a branch by whether the grid has scrolled further than the height the
            // container has lost from its initial value.
            if (mRecyclerRV.computeVerticalScrollOffset() > mRecyclerViewInitHeight - mLinearLayout.getHeight()) {
                // The row terms cancel, so pixels equals the lost height plus rect.top. Example:
                // initial 1500 and current 1000 give 500 + rect.top.
                pixels = (rows - (rows - (float) (mRecyclerViewInitHeight - mLinearLayout.getHeight()) / (float) itemHeight)) * itemHeight + rect.top;

                layoutParams.height = mRecyclerViewInitHeight;
                mLinearLayout.setLayoutParams(layoutParams);

                mRecyclerRV.scrollToPosition(rows * spanCount);
            } else {
                pixels = rows * itemHeight + rect.top;
                layoutParams.height = mRecyclerViewInitHeight;
                mLinearLayout.setLayoutParams(layoutParams);

                mRecyclerRV.scrollToPosition(0);
            }
            // Moves the container up by the computed distance, but never above its initial Y.
            y = mLinearLayout.getY() - pixels;
            if (y < mRecyclerViewInitY) {
                y = mRecyclerViewInitY;
            }
        }
        if (0 != y) {
            mLinearLayout.setY(y);
        }
        // Tells Behavior to stop following the app bar until the container sits at or below the
        // bar's bottom edge.
        isRestored = true;
    }

    private void showImagePreview(boolean isShow,String url) {
        // INVISIBLE keeps the preview's layout space. Hiding with a null url loads nothing, so the
        // old image remains, only unseen.
        mPreviewIV.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(url)) {
            GlideBuilder.with(getActivity())
                    .url(url)
                    .placeDrawable(getResources().getDrawable(R.color.transparent))
                    .loader(mPreviewIV);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.publish_activity_local_album;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        mToolbar = findViewById(R.id.local_album_toolbar);
        mConfirmView = findViewById(R.id.comm_toolbar_right_btn);
        mConfirmView.setText(getResources().getString(R.string.confirm));
        mConfirmView.setOnClickListener(this);
        contaniterView = findViewById(R.id.activity_local_album_contaniter);
        mPreviewIV = findViewById(R.id.activity_local_album_preview_iv);
        mCollapsToolbar = findViewById(R.id.activity_local_album_collapsing);
        if (null != mCollapsToolbar) {
            //取消默认显示Toolbar标题
            mCollapsToolbar.setTitle(" ");
        }
        mCoordinatorLayout = findViewById(R.id.activity_local_album_coordinator);
        mAppBarLayout = findViewById(R.id.activity_local_album_appbar_layout);
        mRecyclerRV = findViewById(R.id.activity_local_album_recycler_view);
        mLinearLayout = findViewById(R.id.activity_local_album_lr);

        // Posting defers the read until after layout, when the measured height and Y are known.
        mLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerViewInitHeight = mLinearLayout.getHeight();
                mRecyclerViewInitY = mLinearLayout.getY();
            }
        });

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)mLinearLayout.getLayoutParams();
        // The behavior is attached in code, so it is in place before initAppBar and
        // initRecyclerView run.
        layoutParams.setBehavior(new Behavior(getActivity(), null));

        initAppBar();
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        // A true result from isFastClick drops the click.
        if (DebouncedClickUtil.isFastClick(v)) {
            return;
        }
        // Of the views wired in this class, only the confirm button uses this listener.
        if (v == mConfirmView) {
            getPresenter().confirm();
        }
    }


    /**
     * Keeps the list container glued to the bottom edge of the AppBarLayout and restores its
     * height after it has been shrunk.
     */
    public class Behavior extends CoordinatorLayout.Behavior<View> {
        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // Returning false until the initial height is known keeps the container from being
            // moved before its baseline exists.
            if (mRecyclerViewInitHeight == 0) {
                return false;
            }
            return dependency instanceof AppBarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // First change after a full expansion: the container is pinned under the bar and
            // shrunk to fit the coordinator. Example: coordinator 2000, Y 900 and height 1500 give
            // 2400, so the height becomes 1100.
            if (mIsAppBarExpanded) {
                mLinearLayout.setY(dependency.getY() + dependency.getHeight());
                if (mLinearLayout.getY() + mLinearLayout.getHeight() > mCoordinatorLayout.getHeight()) {
                    adjustRecyclerViewHeight(mCoordinatorLayout.getHeight() - (int) mLinearLayout.getY());
                }
                mIsAppBarExpanded = false;
                return false;
            } else {
                // A height below the initial one means an earlier expansion shrank the container,
                // so its height and position are restored first.
                if (mLinearLayout.getHeight() < mRecyclerViewInitHeight) {
                    restoreRecyclerViewHeight();
                }
                if (isRestored) {
                    // While the restored container is still above the bar's bottom edge it is left
                    // in place, and false reports that it did not move.
                    if (mLinearLayout.getY() < dependency.getY() + dependency.getHeight()) {
                        return false;
                    } else {
                        isRestored = false;
                    }
                }
                mLinearLayout.setY(dependency.getY() + dependency.getHeight());
            }
            // True tells CoordinatorLayout that the child's position changed.
            return true;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (DebouncedClickUtil.isFastClick(view)) {
            return;
        }
        // Position 0 is the camera entry, so file rows start at position 1.
        if (position == 0) {
            getPresenter().gotoCamera();
        } else {
            MediaStoreFileInfo fileInfo = mAdapter.getItem(position);
            // The row is marked selected before the file is checked, even if the row is then
            // removed.
            mAdapter.onSelect(position);
            File file = new File(fileInfo.getPath());
            if (!file.exists()) {
                // The file no longer exists on disk. A scan of its path is requested, its row is
                // removed, and the preview and presenter selection are cleared.
                MediaScannerConnection.scanFile(getActivity(), new String[]{fileInfo.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.d("path = " + path + " uri = " + uri);
                    }
                });

                mAdapter.remove(position);
                showImagePreview(false, null);
                getPresenter().select(null);
            } else {
                // Only images get the broken-file check; a broken image clears the selection and
                // hides the preview, but its row stays in the grid.
                if (ImageUtil.isImage(Uri.fromFile(file))) {
                    if (ImageUtil.isImageBroken(getActivity(), Uri.fromFile(file))) {
                        getPresenter().select(null);
                        showImagePreview(false, null);
                        return;
                    }
                }
                getPresenter().select(fileInfo);
                showImagePreview(true, fileInfo.getPath());
            }
        }
    }

    @Override
    public void onLoad(List<MediaStoreFileInfo> list, int id) {
        // updateData returns an insert index for this loader id. A positive index places the batch
        // there; otherwise it is appended.
        int index = mAdapter.updateData(id);
        AppLog.d("logpublish", "media file count = " + list.size() + ", loader id = " + id + ", index = " + index);
        if (index > 0) {
            mAdapter.addData(index, list);
        } else {
            mAdapter.addData(list);
        }
        // Rows with media type 0 come first, then newer times before older. Collections.sort is
        // stable, so ties keep their insertion order.
        Collections.sort(mAdapter.getData(), new Comparator<MediaStoreFileInfo>() {
            @Override
            public int compare(MediaStoreFileInfo o1, MediaStoreFileInfo o2) {
                if (o1.getMediaType() == 0 && o2.getMediaType() != 0) {
                    return -1;
                } else if (o1.getMediaType() != 0 && o2.getMediaType() == 0) {
                    return 1;
                } else {
                    return (int) (o2.getTime() - o1.getTime());
                }
            }
        });
        // The sort changes the backing list in place, so a full refresh is needed.
        mAdapter.notifyDataSetChanged();

        if (firstPlayCallback == null) {
            // Created only once, so removeCallbacks can cancel the copy still pending from an
            // earlier load.
            firstPlayCallback = new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = mRecyclerRV.findViewHolderForAdapterPosition(1);
                    if (holder != null) {
                        // Simulates a tap on the first file after the camera cell. Nothing happens
                        // if that row is not laid out yet.
                        holder.itemView.performClick();
                    }
                }
            };
        }
        Logger.d("xxx load id = " + id + " list size = " + list.size());
        // Each non-empty batch restarts the 500 ms delay while the adapter's getSelected() is at
        // most 1, so loads that come close together end in a single click.
        if (list.size() > 0 && mAdapter.getSelected() <= 1) {
            mRecyclerRV.removeCallbacks(firstPlayCallback);
            mRecyclerRV.postDelayed(firstPlayCallback, 500);
        }
    }
}
