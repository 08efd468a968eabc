/*
 * Drives the home screen, where a ViewPager with one fragment per tab and a CommonTabLayout are
 * kept in step, and both open on the tab saved in WemeetSetting. A tab tap moves the pager without
 * animation and clears that tab's badge, while a swipe moves the tab bar, and both paths report
 * the page to the presenter. The presenter calls back to switch pages, show or remove 7dp dots and
 * report the discover sub-page. That sub-page, together with the current page, decides whether the
 * float player shows. initViews must run before any of these calls, because it looks up both
 * widgets.
 */
package com.zennora.mask.app.page.view;

import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.zennora.mask.app.R;
import com.zennora.mask.app.page.adapter.MainTabPagerAdapter;
import com.zennora.mask.app.page.contract.MainContract;
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.util.WemeetSetting;

import java.util.ArrayList;

public class MainViewDelegate extends BaseFloatPlayerView<MainContract.Presenter> implements
        ViewPager.OnPageChangeListener,
        MainContract.View {

    private CommonTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * The order here sets the order of pages and tabs, and shouldShowFloat relies on DISCOVER
     * sitting at index 0, which equals its ordinal.
     */
    private ArrayList<TabType> tabTitles = new ArrayList<>();
    /**
     * Last sub-page index reported through onDiscoverShow; it stays 0 until the first report.
     */
    private int discoverIndex;

    public MainViewDelegate() {
        tabTitles.add(TabType.DISCOVER);
        tabTitles.add(TabType.CAVE);
        tabTitles.add(TabType.MESSAGE);
        tabTitles.add(TabType.PROFILE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    public void initViews(final android.view.View rootView) {
        super.initViews(rootView);
        // Must come first, since initTabLayout and initTabs use both widgets it finds.
        initId();
        initTabLayout();
    }

    @Override
    public boolean isSupportAppbar() {
        return false;
    }

    private void initId() {
        mViewPager = findViewById(R.id.main_view_pager);
        mTabLayout = findViewById(R.id.main_tab);
    }

    private void initTabLayout() {
        int index = WemeetSetting.getHomeLastTab();
        final MainTabPagerAdapter adapter = new MainTabPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles);
        // With four pages, a limit of 3 keeps every other page alive beside the current one, e.g.
        // from page 0, pages 1 to 3 stay retained.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(index);
        // Registered after the first setCurrentItem, so that opening jump does not reach
        // onPageSelected or tell the presenter.
        mViewPager.addOnPageChangeListener(this);

        initTabs();
    }

    private void initTabs() {
        // Read again so the tab bar opens on the same index as the pager.
        int index = WemeetSetting.getHomeLastTab();
        // A new list is built because setTabData takes entries typed as CustomTabEntity, which
        // TabType implements.
        mTabLayout.setTabData(new ArrayList<>(tabTitles));
        mTabLayout.setCurrentTab(index);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // False skips the scroll animation; if the page actually changes, onPageSelected
                // also runs and reports it.
                mViewPager.setCurrentItem(position, false);
                getPresenter().onPageShow(position);
                getPresenter().removeRedPoint(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Asks the presenter about each tab's badge only after the tab bar has its data, so the
        // dots have views to attach to.
        for (int i = 0; i < tabTitles.size(); i++) {
            getPresenter().checkTabRedPoint(i);
        }
    }

    @Override
    public void onPageSelected(int position) {
        getPresenter().onPageShow(position);
        refreshFloatStatus();
        mTabLayout.setCurrentTab(position);
    }

    private void refreshFloatStatus() {
        if (shouldShowFloat()) {
            showFloat();
        } else {
            hideFloat();
        }
    }

    private boolean shouldShowFloat() {
        // Examples: page 0 with discoverIndex 1 gives true, page 0 with discoverIndex 0 gives
        // false, and page 2 gives true.
        int curIndex = mViewPager.getCurrentItem();
        boolean showFloat;
        if (curIndex == TabType.DISCOVER.ordinal() && discoverIndex == 1) {
            // 发现页的第二个子页显示浮窗
            showFloat = true;
        } else {
            //除发现页外，其他页面仍然显示浮窗
            showFloat = curIndex > 0;
        }
        return showFloat;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showPage(int pageIndex) {
        // If pageIndex is already current, the pager fires no onPageSelected, so the tab bar and
        // float state are updated here directly.
        mViewPager.setCurrentItem(pageIndex);
        mTabLayout.setCurrentTab(pageIndex);
        refreshFloatStatus();
    }

    // 显示小红点（7dp 圆点）
    @Override
    public void showRedPoint(int position, int count) {
        CommonTabLayout tabLayout = mTabLayout;
        // A position at or past the tab count is clamped to the last tab.
        if (position >= tabLayout.getTabCount()) {
            position = tabLayout.getTabCount() - 1;
        }
        // A null view skips the dot, and neither the size nor the stroke changes.
        MsgView tipView = tabLayout.getMsgView(position);
        if (tipView != null) {
            ViewGroup.LayoutParams dotParams = tipView.getLayoutParams();
            DisplayMetrics metrics = tipView.getResources().getDisplayMetrics();
            // The dot is shown first and then resized and restyled on the same MsgView.
            tabLayout.showDot(position);
            tipView.setStrokeWidth(0.5F);
            // Width and height both become 7dp in pixels, truncated by the cast, e.g. density 2.75
            // gives 19.25, stored as 19.
            dotParams.width = (int) (metrics.density * 7.0F);
            dotParams.height = (int) (metrics.density * 7.0F);
            tipView.setLayoutParams(dotParams);
        }
    }

    @Override
    public void removeRedPoint(int position) {
        // Uses the same clamp as showRedPoint.
        int tabIndex = position >= mTabLayout.getTabCount() ? mTabLayout.getTabCount() - 1 : position;
        mTabLayout.hideMsg(tabIndex);
    }

    @Override
    public void onDiscoverShow(int index) {
        // Stored before the refresh so shouldShowFloat sees the new sub-page.
        this.discoverIndex = index;
        refreshFloatStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen applies the current tab rule again.
        refreshFloatStatus();
    }

    @Override
    public void showFloat() {
        // Guards calls coming from the base class as well, so the float never shows where the tab
        // rule forbids it.
        if (!shouldShowFloat()) {
            return;
        }
        super.showFloat();
    }

    @Override
    public int getFloatMarginBottom() {
        // 66dp converted to pixels for the current screen density.
        return (int) ScreenUtils.dip2px(getActivity(), 66.0F);
    }

    @Override
    public BaseFloatPlayerView.FloatPlayer getFloatPlayer() {
        // Each call routes the path through ARouter again and casts the result to the float player
        // type.
        return (BaseFloatPlayerView.FloatPlayer) ARouter.getInstance().build("/feed/model/play").navigation();
    }

    /**
     * Each constant holds a title string and a selected and an unselected icon; the
     * CustomTabEntity getters forward to these, so the tab bar and the adapter read the same
     * resources.
     */
    public enum TabType implements CustomTabEntity {
        DISCOVER(R.string.listen, R.drawable.app_tab_discover_select, R.drawable.app_tab_discover_unselect),
        CAVE(R.string.cave, R.drawable.app_tab_cave_select, R.drawable.app_tab_cave_unselect),
        MESSAGE(R.string.message, R.drawable.app_tab_message_select, R.drawable.app_tab_message_unselect),
        PROFILE(R.string.profile, R.drawable.app_tab_profile_select, R.drawable.app_tab_profile_unselect),;

        private int title;
        private int selectedIcon;
        private int unselectedIcon;

        TabType(int title, int selectedIcon, int unselectedIcon) {
            this.title = title;
            this.selectedIcon = selectedIcon;
            this.unselectedIcon = unselectedIcon;
        }

        public final int getTitle() {
            return title;
        }

        public final int getSelectedIcon() {
            return selectedIcon;
        }

        public final int getUnselectedIcon() {
            return unselectedIcon;
        }

        @Override
        public final int getTabSelectedIcon() {
            return getSelectedIcon();
        }

        @Override
        public final int getTabUnselectedIcon() {
            return getUnselectedIcon();
        }

        @Override
        public final int getTabTitle() {
            return getTitle();
        }
    }
}
