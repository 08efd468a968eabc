package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.feed.page.CaveDetailActivity;
import com.zennora.mask.feed.page.CaveListFragment;
import com.zennora.mask.feed.page.FeedCaveFragment;
import com.zennora.mask.feed.page.adapter.CaveTabPagerAdapter;
import com.zennora.mask.feed.page.adapter.CavesAdapter;
import com.zennora.mask.feed.page.adapter.FeedsAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The caves tab: the grid loads the caves; a tapped cave opens its detail with hot and new feeds. */
@RunWith(RobolectricTestRunner.class)
public class CaveTest {

    @After
    public void release() {
        FeedTestSupport.release();
    }

    @Test
    public void gridOpensACaveWithHotAndNewFeeds() throws Exception {
        FeedTestSupport.backend();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CaveListFragment fragment = CaveListFragment.create();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true); // as the home pager does for its current page
        RecyclerView grid = fragment.getView().findViewById(R.id.caves_recycler);
        CavesAdapter caves = (CavesAdapter) grid.getAdapter();
        FeedTestSupport.waitFor(() -> caves.getData().size() >= 3);

        Set<String> names = new HashSet<>();
        for (TopicBrief cave : caves.getData()) {
            names.add(cave.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("深夜树洞", "失眠俱乐部", "今天吃什么")), names);
        TextView first = grid.getChildAt(0).findViewById(R.id.item_cave_title);
        assertEquals(caves.getData().get(0).getName(), first.getText().toString());

        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CaveDetailActivity.class.getName(), opened.getComponent().getClassName());
        CaveDetailActivity detail = Robolectric.buildActivity(CaveDetailActivity.class, opened).setup().get();
        ViewPager pager = detail.findViewById(R.id.cave_detail_view_pager);
        CaveTabPagerAdapter tabs = (CaveTabPagerAdapter) pager.getAdapter();
        assertEquals(2, tabs.getCount());
        pager.setCurrentItem(1);
        for (FeedCaveFragment tab : tabs.getFragments()) {
            RecyclerView list = tab.getView().findViewById(R.id.feeds_recycler);
            FeedsAdapter feeds = (FeedsAdapter) list.getAdapter();
            FeedTestSupport.waitFor(() -> !feeds.getData().isEmpty());
            assertEquals(caves.getData().get(0).getUid(), feeds.getData().get(0).t.getTopic().getUid());
        }
    }
}
