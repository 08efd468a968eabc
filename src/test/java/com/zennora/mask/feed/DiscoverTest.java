package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.DiscoverFragment;
import com.zennora.mask.feed.page.FeedRecommendFragment;
import com.zennora.mask.feed.page.adapter.FeedsRecommendAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover tab: recommended cards with votes. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @After
    public void release() {
        FeedTestSupport.release();
    }

    private static AppCompatActivity showDiscover() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DiscoverFragment.create()).commitNow();
        return host;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(AppCompatActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    @Test
    public void cardsLoadAndAVoteChangesTheCount() throws Exception {
        FeedTestSupport.backend();
        FeedTestSupport.signIn("seed-bob");
        AppCompatActivity host = showDiscover();
        FeedTestSupport.waitFor(() -> find(host, FeedRecommendFragment.class) != null);
        RecyclerView cards = find(host, FeedRecommendFragment.class).getView().findViewById(R.id.feeds_recycler);
        FeedsRecommendAdapter adapter = (FeedsRecommendAdapter) cards.getAdapter();
        FeedTestSupport.waitFor(() -> adapter.getData().size() >= 3);

        FeedSectionBean top = adapter.getItem(0);
        FeedTestSupport.waitFor(() -> adapter.getHolder(top) != null);
        FeedShipBrief feed = top.t;
        boolean voted = feed.getVote() == 1;
        int count = feed.getVoteCount();
        FeedsRecommendAdapter.FeedViewHolder holder = adapter.getHolder(top);
        holder.getView(R.id.recommend_item_vote_icon).performClick();

        FeedTestSupport.waitFor(() -> (feed.getVote() == 1) != voted);
        assertEquals(voted ? count - 1 : count + 1, feed.getVoteCount());
        TextView shown = holder.getView(R.id.recommend_item_vote_count);
        assertEquals(String.valueOf(feed.getVoteCount()), shown.getText().toString());
    }
}
