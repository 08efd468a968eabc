/*
 * Supplies one FeedCaveFragment per tab type to a view pager and caches each fragment it creates
 * in an array sized to the tab list, so later lookups for a position return the same instance. A
 * cave given to setCave is loaded into fragments created after that call. Fragments already cached
 * are not touched by setCave. getFragments exposes the cache, where positions not yet requested
 * stay null.
 */
package com.zennora.mask.feed.page.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.feed.page.FeedCaveFragment;
import com.zennora.mask.feed.page.view.CaveDetailViewDelegate;

import java.util.List;

public class CaveTabPagerAdapter extends FragmentStatePagerAdapter {

    private List<CaveDetailViewDelegate.TabType> mTitles;
    private FeedCaveFragment[] fragments;
    private TopicBrief       cave;

    public CaveTabPagerAdapter(FragmentManager fm, List<CaveDetailViewDelegate.TabType> titles) {
        super(fm);
        mTitles = titles;
        // The array length equals the tab count, so any position valid for mTitles also indexes
        // this cache.
        fragments = new FeedCaveFragment[mTitles.size()];
    }

    @Override
    public int getCount() {
        if (mTitles == null)
            return 0;
        return mTitles.size();
    }

    public FeedCaveFragment[] getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returning the cached instance means each position gets one fragment for the adapter's
        // lifetime, even when the state adapter asks again after destroying that page.
        if (fragments[position] != null) {
            return fragments[position];
        }
        CaveDetailViewDelegate.TabType tab = mTitles.get(position);
        FeedCaveFragment fragment = FeedCaveFragment.create(tab);
        fragments[position] = fragment;
        if (cave != null) fragment.loadCave(cave);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position).getTitle();
    }

    public void setCave(TopicBrief cave) {
        this.cave = cave;
    }
}
