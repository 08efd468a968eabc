package com.zennora.mask.app.page.view;

import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.b.a;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.a.b;
import com.flyco.tablayout.a_2;
import com.flyco.tablayout.widget.MsgView;
import com.zennora.mask.app.R;
import com.zennora.mask.app.page.adapter.MainTabPagerAdapter;
import com.zennora.mask.app.page.contract.MainContract;
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.util.WemeetSetting;

import java.util.ArrayList;

/**
 * Hosts the four main tabs, with the ViewPager and CommonTabLayout kept on the same position. Also
 * hosts a float player whose visibility depends on the current page.
 */
public class MainViewDelegate extends BaseFloatPlayerView<MainContract.Presenter> implements
        ViewPager.OnPageChangeListener,
        MainContract.View {

    private CommonTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<TabType> tabTitles = new ArrayList<>();
    private int discoverIndex;

    /**
     * This order sets the page order for both the adapter and the tab bar. shouldShowFloat
     * compares pager positions with enum ordinals, so this list must follow the enum order.
     */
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
        // initId must run first because initTabLayout uses the fields it fills.
        super.initViews(rootView);
        initId();
        initTabLayout();
    }

    @Override
    public boolean isSupportAppbar() {
        return false;
    }

    private void initId() {
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        mTabLayout = (CommonTabLayout) findViewById(R.id.main_tab);
    }

    private void initTabLayout() {
        int index = WemeetSetting.getHomeLastTab();
        final MainTabPagerAdapter adapter = new MainTabPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles);
        // With four pages, a limit of 3 keeps every tab's fragment alive once it has been created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(index);
        // The listener is added after the saved tab is restored, so restoring it fires neither
        // onPageSelected nor onPageShow.
        mViewPager.addOnPageChangeListener(this);

        initTabs();
    }

    private void initTabs() {
        int index = WemeetSetting.getHomeLastTab();
        // Passes a copy, so the tab bar's list is separate from tabTitles.
        mTabLayout.setTabData(new ArrayList<>(tabTitles));
        mTabLayout.setCurrentTab(index);
        mTabLayout.setOnTabSelectListener(new b() {
            @Override
            public void onTabSelect(int position) {
                // Jumps without animation. The pager's onPageSelected still runs when the page
                // changes and refreshes the float player.
                mViewPager.setCurrentItem(position, false);
                getPresenter().onPageShow(position);
                getPresenter().removeRedPoint(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Asks the presenter about every tab so red points can be restored when the screen starts.
        for (int i = 0; i < tabTitles.size(); i++) {
            getPresenter().checkTabRedPoint(i);
        }
    }

    @Override
    public void onPageSelected(int position) {
        getPresenter().onPageShow(position);
        refreshFloatStatus();
        // Keeps the tab bar in step when the user swipes the pager.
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
        int curIndex = mViewPager.getCurrentItem();
        boolean showFloat;
        // This compares the pager position with the enum ordinal.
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
        // Changing the page already refreshes the float through onPageSelected. The explicit
        // refresh covers a pageIndex equal to the current page.
        mViewPager.setCurrentItem(pageIndex);
        mTabLayout.setCurrentTab(pageIndex);
        refreshFloatStatus();
    }

    // 显示小红点，并按图标位置调整其边距（仅首次调整）
    @Override
    public void showRedPoint(int position, int remindType) {
        CommonTabLayout tabLayout = mTabLayout;
        // A position at or past d is clamped to d - 1.
        if (position >= tabLayout.d) {
            position = tabLayout.d - 1;
        }
        if (position >= tabLayout.d) {
            position = tabLayout.d - 1;
        }
        MsgView tipView = (MsgView) tabLayout.c_3.getChildAt(position).findViewById(a_2.a.rtv_msg_tip);
        if (tipView != null) {
            if (tipView != null) {
                RelativeLayout.LayoutParams dotParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
                DisplayMetrics metrics = tipView.getResources().getDisplayMetrics();
                tipView.setVisibility(View.VISIBLE);
                tipView.setStrokeWidth(0.5F);
                tipView.setText("");
                // The dot is 7 dp square, and the cast truncates: at density 1.5 that is 10.5, so
                // each side is 10 px.
                dotParams.width = (int) (metrics.density * 7.0F);
                dotParams.height = (int) (metrics.density * 7.0F);
                tipView.setLayoutParams(dotParams);
            }
            // The margin block runs only while this position's entry is null or false. It is set
            // to TRUE at the end, so later calls only re-show the dot.
            if (tabLayout.l.get(position) == null || !tabLayout.l.get(position).booleanValue()) {
                boolean iconVisible = tabLayout.f;
                float bottomPadding = 2.0F;
                float iconMargin = 0.0F;
                float leftPadding;
                if (!iconVisible) {
                    leftPadding = 2.0F;
                } else if (tabLayout.g != 3 && tabLayout.g != 5) {
                    leftPadding = 0.0F;
                    bottomPadding = 0.0F;
                } else {
                    bottomPadding = 4.0F;
                    leftPadding = 0.0F;
                }
                int tabIndex;
                if (position >= tabLayout.d) {
                    tabIndex = tabLayout.d - 1;
                } else {
                    tabIndex = position;
                }
                View tabView = tabLayout.c_3.getChildAt(tabIndex);
                MsgView msgView = (MsgView) tabView.findViewById(a_2.a.rtv_msg_tip);
                if (msgView != null) {
                    TextView titleView = (TextView) tabView.findViewById(a_2.a.tv_tab_title);
                    tabLayout.k.setTextSize(tabLayout.e);
                    tabLayout.k.measureText(titleView.getText().toString());
                    float textHeight = tabLayout.k.descent() - tabLayout.k.ascent();
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) msgView.getLayoutParams();
                    float iconHeight = tabLayout.h;
                    if (tabLayout.f) {
                        if (iconHeight <= 0.0F) {
                            // When h is not positive, the intrinsic height of this tab's selected
                            // icon is used instead.
                            iconHeight = tabLayout.a_4.getResources().getDrawable(tabLayout.b_3.get(tabIndex).getTabSelectedIcon())
                                    .getIntrinsicHeight();
                        }
                        iconMargin = tabLayout.i;
                    }
                    int topMargin;
                    if (tabLayout.g != 48 && tabLayout.g != 80) {
                        marginParams.leftMargin = tabLayout.a(leftPadding);
                        if (tabLayout.j <= 0) {
                            topMargin = tabLayout.a(bottomPadding);
                        } else {
                            float tabHeight = tabLayout.j;
                            // The cast applies before the division. For example, with j 101, text
                            // 30 and icon 40, (int)61 / 2 = 30, and then a(bottomPadding) is
                            // subtracted.
                            topMargin = (int) (tabHeight - Math.max(textHeight, iconHeight)) / 2 - tabLayout.a(bottomPadding);
                        }
                    } else {
                        marginParams.leftMargin = tabLayout.a(leftPadding);
                        if (tabLayout.j <= 0) {
                            topMargin = tabLayout.a(bottomPadding);
                        } else {
                            // For example, with j 120, text 30, icon 40 and iconMargin 10,
                            // (int)(50 - 10) / 2 = 20, and then a(bottomPadding) is subtracted.
                            float freeHeight = tabLayout.j - textHeight - iconHeight;
                            topMargin = (int) (freeHeight - iconMargin) / 2 - tabLayout.a(bottomPadding);
                        }
                    }
                    marginParams.topMargin = topMargin;
                    msgView.setLayoutParams(marginParams);
                }
                tabLayout.l.put(position, Boolean.TRUE);
            }
        }
    }

    @Override
    public void removeRedPoint(int position) {
        CommonTabLayout tabLayout = mTabLayout;
        // Uses the same clamp as showRedPoint. Hiding the dot leaves that position's entry set, so
        // showing it again skips the margin calculation.
        int tabIndex = position >= tabLayout.d ? tabLayout.d - 1 : position;
        MsgView tipView = (MsgView) tabLayout.c_3.getChildAt(tabIndex).findViewById(a_2.a.rtv_msg_tip);
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDiscoverShow(int index) {
        // Stored so shouldShowFloat can tell which discover sub-page is showing, and the float is
        // re-evaluated at once.
        this.discoverIndex = index;
        refreshFloatStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the float rule on every resume so it matches the current tab.
        refreshFloatStatus();
    }

    @Override
    public void showFloat() {
        // Any caller, including base-class code, is held to the same rule as refreshFloatStatus.
        if (!shouldShowFloat()) {
            return;
        }
        super.showFloat();
    }

    @Override
    public int getFloatMarginBottom() {
        // 66 dp converted to pixels, which is about 198 px at density 3.0.
        return (int) ScreenUtils.dip2px(getActivity(), 66.0F);
    }

    @Override
    public BaseFloatPlayerView.FloatPlayer getFloatPlayer() {
        a.a();
        // Whatever is registered at this router path must implement FloatPlayer, or the cast
        // fails.
        return (BaseFloatPlayerView.FloatPlayer) a.a("/feed/model/play").navigation();
    }

    /**
     * Each constant carries a title string and its selected and unselected icons. Constant order
     * sets the ordinals that shouldShowFloat relies on.
     */
    public enum TabType implements com.flyco.tablayout.a.a {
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
