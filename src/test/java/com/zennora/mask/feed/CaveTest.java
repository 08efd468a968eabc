/*
 * Tests for the caves grid and for the user's own caves page, run against the backend from
 * FeedTestSupport, with release() undoing its setup after each test. The first test adds a
 * CaveListFragment to a bare activity and waits for the grid to load. It checks the cave names and
 * the first row's title, taps that row, and builds the recorded CaveDetailActivity intent by hand.
 * It then waits until each of the detail's two tabs lists feeds of the tapped cave. Next it adds
 * 20 caves and, in a fresh grid, scrolls to the end until the second page arrives. The second test
 * moves one posted feed two days back and checks that the feeds split into day sections.
 */
package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.CaveDetailActivity;
import com.zennora.mask.feed.page.CaveListFragment;
import com.zennora.mask.feed.page.FeedCaveFragment;
import com.zennora.mask.feed.page.UserCavesActivity;
import com.zennora.mask.feed.page.UserFeedsFragment;
import com.zennora.mask.feed.page.adapter.CaveTabPagerAdapter;
import com.zennora.mask.feed.page.adapter.CavesAdapter;
import com.zennora.mask.feed.page.adapter.FeedsAdapter;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.backend.StandInBackend;

/**
 * The caves tab: the grid loads the caves, page by page; a tapped cave opens its detail with hot and new
 * feeds. My caves (from the mine tab) groups the user's feeds by day.
 */
@RunWith(RobolectricTestRunner.class)
public class CaveTest {

    @After
    public void release() {
        // Runs after every test, including failed ones, so state set up through FeedTestSupport
        // does not carry into the next test.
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
        // The grid loads asynchronously, so the test polls for the three seeded caves instead of
        // reading the adapter at once.
        FeedTestSupport.waitFor(() -> caves.getData().size() >= 3);

        Set<String> names = new HashSet<>();
        for (TopicBrief cave : caves.getData()) {
            names.add(cave.getName());
        }
        // Compared as sets, so the order the caves come back in is not checked here.
        assertEquals(new HashSet<>(Arrays.asList("深夜树洞", "失眠俱乐部", "今天吃什么")), names);
        TextView first = grid.getChildAt(0).findViewById(R.id.item_cave_title);
        // The first child of the grid must show the first data item, which is why item 0's data is
        // reused for the checks below.
        assertEquals(caves.getData().get(0).getName(), first.getText().toString());

        grid.getChildAt(0).performClick();
        // Robolectric records the intent started by the click instead of launching it, so the
        // detail screen is built from that intent on the next line.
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
            // Each tab's first feed must belong to the tapped cave, compared by uid.
            assertEquals(caves.getData().get(0).getUid(), feeds.getData().get(0).t.getTopic().getUid());
        }

        // more caves than a page (20): scrolling to the end of the grid loads the next page
        for (int i = 0; i < 20; i++) {
            // 20 new caves plus the 3 seeded ones make 23, more than one page of 20.
            FeedTestSupport.backend().createCave("cave " + i);
        }
        // A fresh grid, so its first load already sees all 23 caves.
        CaveListFragment more = CaveListFragment.create();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();
        more.setUserVisibleHint(true);
        RecyclerView moreGrid = more.getView().findViewById(R.id.caves_recycler);
        // Scrolls again on every poll, since reaching the last row is what asks for the next page;
        // 23 means both pages arrived.
        FeedTestSupport.waitFor(() -> {
            moreGrid.scrollToPosition(moreGrid.getAdapter().getItemCount() - 1);
            return ((CavesAdapter) moreGrid.getAdapter()).getData().size() == 23;
        });
    }

    @Test
    public void myCavesGroupsTheFeedsByDay() throws Exception {
        StandInBackend backend = FeedTestSupport.backend();
        FeedTestSupport.signIn("seed-bob");
        String older = FeedTestSupport.postFeed("前天的心情");
        // Epoch seconds minus 2 × 86400 (172800) puts the feed two calendar days back, in its own
        // day section.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 3600;
        backend.dateFeed(older, twoDaysAgo);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opens the page by route instead of by class, and the started intent is then built into
        // the activity.
        ARouter.getInstance().build("/feed/page/caves_activity").navigation(host); // as the mine tab opens it
        UserCavesActivity caves = Robolectric.buildActivity(UserCavesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The activity adds its page fragment asynchronously, so the lookup waits until one is
        // present.
        FeedTestSupport.waitFor(() -> !caves.getSupportFragmentManager().getFragments().isEmpty());
        Fragment page = caves.getSupportFragmentManager().getFragments().get(0);
        assertEquals(UserFeedsFragment.class, page.getClass());
        RecyclerView list = page.getView().findViewById(R.id.feeds_recycler);
        FeedsAdapter feeds = (FeedsAdapter) list.getAdapter();
        // Needs four rows and a bound holder at position 2, because that row's header view is read
        // below.
        FeedTestSupport.waitFor(() -> feeds.getData().size() >= 4 && list.findViewHolderForAdapterPosition(2) != null);

        List<Boolean> headers = new ArrayList<>();
        for (FeedSectionBean row : feeds.getData()) {
            headers.add(row.isHeader);
        }
        // today: the seed feed; two days ago: the dated one
        assertEquals(Arrays.asList(true, false, true, false), headers);
        // Row 3 is the first feed under the second header, which is the dated feed.
        assertEquals(older, feeds.getData().get(3).t.getUid());
        TextView day = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.feed_item_section_day_text);
        // The header shows the day of the month of the dated time; the seconds are multiplied by
        // 1000 back to milliseconds for DateTime.
        assertEquals(String.valueOf(new DateTime(twoDaysAgo * 1000).getDayOfMonth()), day.getText().toString());
    }
}
