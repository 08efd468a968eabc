/*
 * Drives the cave detail screen, a ViewPager of two tabs (hot, then new) bound to a sliding tab
 * strip, plus a publish button. initViews must run before loadCave, because it looks up the views
 * and builds the adapter that loadCave later feeds. loadCave sets the toolbar title, hands the
 * cave to the adapter and pushes it into each fragment that already exists. A tap on the publish
 * button starts audio publishing and a long press starts graphic publishing, both through the
 * presenter. On resume, a publish button that is still invisible slides up and fades in.
 */
package com.zennora.mask.feed.page.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.page.FeedCaveFragment;
import com.zennora.mask.feed.page.adapter.CaveTabPagerAdapter;
import com.zennora.mask.feed.page.contract.CaveDetailContract;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description <CaveDetailViewDelegate> 语乡详情
 *
 */
public class CaveDetailViewDelegate extends BaseFloatPlayerView<CaveDetailContract.Presenter> implements ViewPager.OnPageChangeListener, CaveDetailContract.View {

    private ViewPager mViewPager;

    private SlidingTabLayout mTabLayout;

    private CaveTabPagerAdapter adapter;

    /**
     * The order of this list is the page order the adapter receives, and the constructor fills it
     * before initViews reads it.
     */
    private List<TabType> tabTitles = new ArrayList<>();

    private View mPublishView;

    public CaveDetailViewDelegate() {
        tabTitles.add(TabType.HOT);
        tabTitles.add(TabType.NEW);
    }

    /**
     * Each tab kind carries its display title, and the adapter is given a list of these kinds.
     */
    public enum TabType {

        /**
         * 最热
         */
        HOT("热门"),
        /**
         * 最新
         */
        NEW("最新");

        private String title;
        TabType(String title) {
            this.title = title;
        }
        public final String getTitle() {
            return title;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cave_activity_detail;
    }

    @Override
    public int getToolBarLayoutId() {
        return R.layout.cave_toolbar_detail;
    }

    @Override
    public FloatPlayer getFloatPlayer() {
        // The floating player is looked up by route path through ARouter rather than created here,
        // and the result is cast to FloatPlayer.
        return (FloatPlayer) com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/feed/model/play").navigation();
    }

    @Override
    public boolean enableSwipeBack() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The app bar is made transparent and the default navigation icon is removed, because back
        // is handled by the toolbar's own back view set up below.
        setAppBarBackground(getResources().getDrawable(R.color.transparent));

        setNavigationIcon(null);

        initId();
        initTabLayout();

        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().gotoPublishAudio();
            }
        });

        mPublishView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getPresenter().gotoPublishGraphic();
                // Returning true consumes the long press, so no plain click, and with it no audio
                // publish, follows it.
                return true;
            }
        });

        findViewById(R.id.comm_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    private void initId(){
        mViewPager = findViewById(R.id.cave_detail_view_pager);
        mTabLayout = findViewById(R.id.cave_detail_tab);
        mPublishView = findViewById(R.id.cave_detail_publish);
    }

    private void initTabLayout(){
        adapter = new CaveTabPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles);
        // Keeps one page on each side alive, which with two tabs means both fragments stay created
        // while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);

        initTabs();
    }
    private void initTabs() {

        // The strip is bound only after the pager has its adapter, so it can read the two pages
        // from the pager.
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setCurrentTab(0);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void loadCave(TopicBrief cave) {
        getToolbar().setTitle(cave.getName());
        adapter.setCave(cave);
        // getFragments may hold null slots for pages not yet created; those are skipped, while
        // setCave above has already given the cave to the adapter.
        for (FeedCaveFragment fragment : adapter.getFragments()) {
            if(fragment == null){
                continue;
            }
            fragment.loadCave(cave);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Animates only while the button is INVISIBLE, and animPublishView sets it VISIBLE, so
        // later resumes skip the entrance unless something hides it again.
        if(mPublishView.getVisibility() == View.INVISIBLE){
            animPublishView();
        }
    }

    private void animPublishView(){
        // The button becomes VISIBLE but at alpha 0 and 70 dp lower, so it stays unseen during the
        // 500 ms start delay.
        mPublishView.setVisibility(View.VISIBLE);
        mPublishView.setAlpha(0);
        mPublishView.setTranslationY(ScreenUtils.dip2px(getActivity(), 70f));
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(mPublishView, "translationY",  ScreenUtils.dip2px(getActivity(), 70f), 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mPublishView, "alpha", 0, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        animatorSet.playTogether(transAnim, alphaAnim); //设置动画
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(500);
        // BACK_OUT overshoots slightly past the resting place before settling, which gives a small
        // bounce at the end of the 500 ms slide.
        animatorSet.setInterpolator(new EasingInterpolator(Ease.BACK_OUT));
        animatorSet.start();
    }
}
