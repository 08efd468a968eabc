/*
 * Maps each tab type in the supplied list to a fragment for a ViewPager and resolves each page
 * title from that tab type's string resource. The list is read on every call, so page count, page
 * order and titles all follow the order the caller passed in. As a state pager adapter, it has
 * getItem build a new fragment whenever the pager needs that page.
 */
package com.zennora.mask.app.page.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.mask.app.MainApplication;
import com.zennora.mask.app.page.view.MainViewDelegate;
import com.zennora.mask.feed.page.CaveListFragment;
import com.zennora.mask.feed.page.DiscoverFragment;
import com.zennora.mask.feed.page.FeedRecommendFragment;
import com.zennora.mask.message.page.MessageHomeFragment;
import com.zennora.mask.user.page.MineFragment;

import java.util.List;

public class MainTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<MainViewDelegate.TabType> mTitles;

    public MainTabPagerAdapter(FragmentManager fm, List<MainViewDelegate.TabType> titles) {
        super(fm);
        mTitles = titles;
    }

    public int getCount() {
        // A null list yields zero pages instead of failing.
        return mTitles == null ? 0 : mTitles.size();
    }

    public Fragment getItem(int pos) {
        MainViewDelegate.TabType TabType = mTitles.get(pos);
        switch (TabType) {
            case DISCOVER:
                return DiscoverFragment.create();
            case CAVE:
                return CaveListFragment.create();
            case MESSAGE:
                return new MessageHomeFragment();
            case PROFILE:
                return new MineFragment();

        }
        // Reached only for a TabType constant without a case above; each of the four constants
        // shown has its own case.
        return new FeedRecommendFragment();
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // getTitle returns a string resource id, which is resolved through the application
        // instance.
        return MainApplication.getInstance().getString(mTitles.get(pos).getTitle());
    }
}
