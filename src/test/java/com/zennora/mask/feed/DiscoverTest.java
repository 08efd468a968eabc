/*
 * Tests for the discover tab. showDiscover adds a DiscoverFragment to a bare activity, find
 * returns the first fragment of a type in that activity's fragment manager, and recommendedCards
 * signs in and waits for the recommended list. The tests check that a vote flips the vote state
 * and moves the count by one, and that a quick upward swipe brings card 1 on top with the list
 * idle. The third test publishes a LocalFeedBrief through IPublishModel and watches its RxBus
 * events on the main thread. The involved list's top row must show the publishing mark while the
 * feed is running, the mark must be gone once it has been published, and the server must list the
 * feed first.
 */
package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.widget.SwipeCardLayoutManager;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.DiscoverFragment;
import com.zennora.mask.feed.page.FeedInvolvedFragment;
import com.zennora.mask.feed.page.FeedRecommendFragment;
import com.zennora.mask.feed.page.adapter.FeedsAdapter;
import com.zennora.mask.feed.page.adapter.FeedsRecommendAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** The discover tab: recommended cards with votes; involved feeds with the ones still publishing. */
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

    /** Bob's recommended cards on the Discover tab, once three have loaded. */
    private static RecyclerView recommendedCards() throws Exception {
        FeedTestSupport.backend();
        // The sign-in happens before the tab is shown, so the recommendations load for that seed
        // account.
        FeedTestSupport.signIn("seed-bob");
        AppCompatActivity host = showDiscover();
        FeedTestSupport.waitFor(() -> find(host, FeedRecommendFragment.class) != null);
        RecyclerView cards = find(host, FeedRecommendFragment.class).getView().findViewById(R.id.feeds_recycler);
        // Three cards are needed so that a next card exists to come on top after a swipe.
        FeedTestSupport.waitFor(() -> ((FeedsRecommendAdapter) cards.getAdapter()).getData().size() >= 3);
        return cards;
    }

    @Test
    public void cardsLoadAndAVoteChangesTheCount() throws Exception {
        RecyclerView cards = recommendedCards();
        FeedsRecommendAdapter adapter = (FeedsRecommendAdapter) cards.getAdapter();

        FeedSectionBean top = adapter.getItem(0);
        // The holder is only known once the card has been bound, so the test waits for it before
        // clicking.
        FeedTestSupport.waitFor(() -> adapter.getHolder(top) != null);
        FeedShipBrief feed = top.t;
        // Only a vote value of 1 counts as voted; the test expects the click to flip this state.
        boolean voted = feed.getVote() == 1;
        int count = feed.getVoteCount();
        FeedsRecommendAdapter.FeedViewHolder holder = adapter.getHolder(top);
        holder.getView(R.id.recommend_item_vote_icon).performClick();

        FeedTestSupport.waitFor(() -> (feed.getVote() == 1) != voted);
        // With a count of 7, a voted feed must drop to 6 and an unvoted one must rise to 8.
        assertEquals(voted ? count - 1 : count + 1, feed.getVoteCount());
        TextView shown = holder.getView(R.id.recommend_item_vote_count);
        // The count shown on the card must follow the changed value.
        assertEquals(String.valueOf(feed.getVoteCount()), shown.getText().toString());
    }

    @Test
    public void swipingTheTopCardUpBringsTheNextOnTop() throws Exception {
        RecyclerView cards = recommendedCards();
        SwipeCardLayoutManager stack = (SwipeCardLayoutManager) cards.getLayoutManager();
        FeedTestSupport.waitFor(() -> stack.getFirstVisibleView() != null);

        // a quick swipe up on the top card, then the stack settles
        float x = cards.getWidth() / 2f;
        float y = cards.getHeight() * 0.8f;
        // Sends six events 50 ms apart: down, four moves and up. Each step is a tenth of the
        // height higher, so the finger travels from 0.8h to 0.3h in 250 ms, which is quick enough
        // to count as a fling.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            cards.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, x, y - i * cards.getHeight() / 10f, 0));
        }
        // 30 × 100 ms = 3 s of emulated time for the stack to animate and settle.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, cards.getChildLayoutPosition(stack.getFirstVisibleView()));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, cards.getScrollState());
    }

    /** The publishing mark of the list's top row when that row shows the feed (laid out now), else null. */
    private static View topPublishingMark(RecyclerView list, FeedShipBrief feed) {
        // Forces a measure and layout pass at once, because the event handler runs before the next
        // frame and the holder would otherwise still show the previous state.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        // The mark only counts when row 0 actually holds this feed; otherwise the method returns
        // null.
        boolean shown = top != null && feed.getUid().equals(((FeedsAdapter) list.getAdapter()).getItem(0).t.getUid());
        return shown ? top.itemView.findViewById(R.id.item_feed_status_publishing) : null;
    }

    @Test
    public void involvedShowsAPublishingFeedOnTopThenThePublishedOne() throws Exception {
        FeedTestSupport.backend();
        FeedTestSupport.signIn("seed-ann");
        AppCompatActivity host = showDiscover();
        ((ViewPager) host.findViewById(R.id.feed_discover_view_pager)).setCurrentItem(1);
        FeedTestSupport.waitFor(() -> find(host, FeedInvolvedFragment.class) != null);
        RecyclerView list = find(host, FeedInvolvedFragment.class).getView().findViewById(R.id.feeds_recycler);
        FeedsAdapter adapter = (FeedsAdapter) list.getAdapter();
        FeedTestSupport.waitFor(() -> !adapter.getData().isEmpty()); // the user's own seed feed

        // A local feed with text only; its own status is what the bus events and the waits below
        // read.
        LocalFeedBrief feed = LocalFeedBrief.create(null);
        feed.pack("刚写的一段话", null, 0, null, null);
        // A one-element array, so the lambda can set the flag.
        boolean[] publishingOnTop = {false};
        // looks at the list as the running event reaches it, before the answer of the post
        Disposable running = RxBus.getDefault().register(LocalFeedBrief.class, event -> {
            View mark = topPublishingMark(list, feed);
            // The |= keeps a true result from an earlier running event after later events have
            // passed.
            publishingOnTop[0] |= event.getStatus().isRunning() && mark != null && mark.getVisibility() == View.VISIBLE;
        }, AndroidSchedulers.mainThread());
        ARouter.getInstance().navigation(IPublishModel.class).publishFeed(feed);
        FeedTestSupport.waitFor(() -> feed.getStatus().isFinished());
        running.dispose();
        assertTrue(publishingOnTop[0]);

        // The same top row must now show the feed with its publishing mark hidden (GONE), after
        // the list has taken in the published result.
        FeedTestSupport.waitFor(() -> topPublishingMark(list, feed) != null && topPublishingMark(list, feed).getVisibility() == View.GONE);
        // Raw server data must put the new feed first in the involved list and store its text.
        assertEquals(feed.getUid(), FeedTestSupport.get("feeds/involved").getJSONArray("items").getJSONObject(0).getString("uid"));
        assertEquals("刚写的一段话", FeedTestSupport.get("feed/" + feed.getUid()).getString("content"));
    }
}
