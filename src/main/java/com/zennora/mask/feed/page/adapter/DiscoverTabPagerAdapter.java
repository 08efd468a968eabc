/*
 * Maps each DiscoverViewDelegate tab type to a page fragment for a view pager: JOIN gives a
 * FeedInvolvedFragment and RECOMMEND gives a FeedRecommendFragment. Nothing is cached, so every
 * getItem call builds a new fragment. Page count and titles come straight from the tab list given
 * to the constructor.
 */
package com.zennora.mask.feed.page.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennora.mask.feed.page.FeedInvolvedFragment;
import com.zennora.mask.feed.page.FeedRecommendFragment;
import com.zennora.mask.feed.page.view.DiscoverViewDelegate;

import java.util.List;

public class DiscoverTabPagerAdapter extends FragmentStatePagerAdapter {
    private List<DiscoverViewDelegate.TabType> mTitles;

    public DiscoverTabPagerAdapter(FragmentManager fm, List<DiscoverViewDelegate.TabType> titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public int getCount() {
        // A null tab list yields zero pages, so the pager never asks for an item or a title.
        if (mTitles == null)
            return 0;
        return mTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        DiscoverViewDelegate.TabType tab = mTitles.get(position);
        Fragment fragment;
        switch (tab) {
            case JOIN:
                fragment = FeedInvolvedFragment.create();
                break;

            case RECOMMEND:
                fragment = FeedRecommendFragment.create();
                break;

            // Any tab type other than JOIN or RECOMMEND reaches this branch and returns null.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is whatever the tab type's getTitle returns for that position.
        return mTitles.get(position).getTitle();
    }
}
