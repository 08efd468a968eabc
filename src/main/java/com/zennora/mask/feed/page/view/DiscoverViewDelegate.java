/*
 * Hosts a two-page pager with a sliding tab strip and a post button, and forwards user actions to
 * the presenter. initViews must run first, because it looks up the pager, the tabs and the post
 * view and wires up the adapter. Tab taps, page swipes and presenter calls to showPage all keep
 * the pager and the tab strip on the same index. A tap on the post button asks the presenter to
 * publish audio, and a long press asks it to publish a graphic.
 */
package com.zennora.mask.feed.page.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zennora.mask.comm.mvp.view.BaseView;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.page.adapter.DiscoverTabPagerAdapter;
import com.zennora.mask.feed.page.contract.DiscoverContract;

import java.util.ArrayList;
import java.util.List;

public class DiscoverViewDelegate extends BaseView<DiscoverContract.Presenter> implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, DiscoverContract.View {
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private View mPostView;
    /**
     * Ordered tab list handed to the pager adapter: index 0 is RECOMMEND and index 1 is JOIN, and
     * the positions passed to onPageShow and showPage follow this order.
     */
    private List<TabType> tabTitles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.feed_fragment_pager;
    }

    public DiscoverViewDelegate() {
        tabTitles.add(TabType.RECOMMEND);
        tabTitles.add(TabType.JOIN);
    }

    private void initId() {
        mViewPager = findViewById(R.id.feed_discover_view_pager);
        mTabLayout = findViewById(R.id.feed_discover_tab);
        mPostView = findViewById(R.id.feed_discover_post);
    }

    @Override
    public void initViews(View mRootView) {
        super.initViews(mRootView);
        initId();
        initTabLayout();
        mPostView.setOnClickListener(this);
        mPostView.setOnLongClickListener(this);
    }

    private void initTabLayout() {
        DiscoverTabPagerAdapter adapter = new DiscoverTabPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles);
        // With only two tabs, a limit of 2 keeps both pages attached while either one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        initTabs();
    }

    private void initTabs() {
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setCurrentTab(0);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
                getPresenter().onPageShow(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped whenever isFastClick returns true; the long-press path does not go
        // through this check.
        if (DebouncedClickUtil.isFastClick(view))
            return;
        if (view == mPostView) {
            getPresenter().gotoPublishAudio();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == mPostView) {
            getPresenter().gotoPublishGraphic();
            // Returning true consumes the long press, so the view does not also treat it as an
            // ordinary click.
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        getPresenter().onPageShow(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showPage(int position) {
        // Both widgets are set so that the pager and the tab strip stay in step when the presenter
        // chooses the page.
        mViewPager.setCurrentItem(position);
        mTabLayout.setCurrentTab(position);
    }

    /**
     * Tab identities with their display titles; the constructor adds them to tabTitles in the
     * order the pager uses.
     */
    public enum TabType {
        RECOMMEND("推荐"), JOIN("参与");
        private String title;

        TabType(String title) {
            this.title = title;
        }

        public final String getTitle() {
            return title;
        }
    }
}
