/*
 * Tests MessageHomeFragment hosted in a bare AppCompatActivity, with a session set by hand and no
 * server calls. Notices reach the list three ways: saved beforehand through MessageDbModelImpl,
 * posted live as NewMessages on RxBus, or handed as PushBean frames to MessageDispatcher, whose
 * work runs on the looper of a thread named SyncMessage_Thread. Each test adds the fragment with
 * commitNow, calls setUserVisibleHint(true) to start loading, and idles the main looper until the
 * adapter holds the expected rows; nickname lays the list out and reads one row.
 */
package com.zennora.mask.message.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.R;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.db.MessageDbModelImpl;
import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.dispatch.MessageDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The Messages tab lists the signed-in user's stored notices, newest first, and puts live ones on top;
 * a batch synced before the tab is first opened, whatever order its pushes were stored in, is listed once
 * each, newest first; a live notice takes the place of the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHomeFragmentTest {

    /**
     * Resets the session each test sets at its start.
     */
    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    /**
     * A stored notice owned by u-eve with type 1005 and a JSON body carrying the given nickname;
     * time becomes its message date, which sets its place in the newest-first order.
     */
    private static MessageEntity comment(String id, String nickname, long time) {
        MessageEntity e = new MessageEntity();
        e.setMessageId(id);
        e.setMessageType(1005);
        e.setOnwerId("u-eve");
        e.setContent("{\"content\":\"hi\",\"title\":\"my feed\",\"user\":{\"uid\":\"u2\",\"nickname\":\"" + nickname + "\"}}");
        e.setMessageDate(new Date(time));
        return e;
    }

    @Test
    public void storedNoticesAreListedAndLiveOnesGoOnTop() {
        User eve = new User();
        eve.setUid("u-eve");
        // Uid u-eve matches the owner of the entities saved below.
        NetworkParams.initSession("token", eve);
        long now = System.currentTimeMillis();
        MessageDbModelImpl db = new MessageDbModelImpl();
        // bob is 2 seconds old and cat 1 second old, so newest first puts cat at position 0.
        db.save(comment("m1", "bob", now - 2000));
        db.save(comment("m2", "cat", now - 1000));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageHomeFragment fragment = new MessageHomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Marking the fragment visible starts its load, which finishes off the main thread, hence
        // the polling below.
        fragment.setUserVisibleHint(true);
        RecyclerView list = fragment.getView().findViewById(R.id.messages_recyclerview);
        // Up to 200 rounds of idling the main looper 10 ms and sleeping 10 ms, about 4 seconds at
        // most, stopping once two rows are there.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("cat", nickname(list, 0));

        // dan's notice is dated now, newer than both stored ones, so after the post and one idle
        // it must sit on top of three rows.
        MessageBean live = MessageBean.toBean(comment("m3", "dan", now));
        RxBus.getDefault().post(new NewMessages(Collections.singletonList(live)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("dan", nickname(list, 0));
    }

    @Test
    public void aLiveNoticeTakesThePlaceOfTheEmptyView() throws Exception {
        User fay = new User(); // no notices stored for her
        fay.setUid("u-fay");
        NetworkParams.initSession("token", fay);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageHomeFragment fragment = new MessageHomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        // Waiting until the empty layout exists makes sure the first load has finished before the
        // live notice is posted.
        StandInServer.waitFor(() -> fragment.getView().findViewById(R.id.messages_black_layout) != null);

        RxBus.getDefault().post(new NewMessages(Collections.singletonList(
                MessageBean.toBean(comment("m9", "dan", System.currentTimeMillis())))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.messages_recyclerview)).getAdapter().getItemCount());
        // null means the empty layout was removed from the view tree, not only hidden.
        assertEquals(null, fragment.getView().findViewById(R.id.messages_black_layout));
    }

    @Test
    public void batchSyncedBeforeTheTabOpensIsListedOnceNewestFirst() throws Exception {
        User ann = new User(); // the other test's notices stay in the app's database
        ann.setUid("u-ann");
        NetworkParams.initSession("token", ann);
        long now = System.currentTimeMillis();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageHomeFragment fragment = new MessageHomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The visible hint is not set yet, so the fragment is added but not opened.
        RecyclerView list = fragment.getView().findViewById(R.id.messages_recyclerview);

        List<Looper> sync = new ArrayList<>();
        // Collects the looper of every thread named SyncMessage_Thread; pausing them holds the
        // dispatcher's posted work until all three pushes are queued.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("SyncMessage_Thread".equals(looper.getThread().getName())) sync.add(looper);
        }
        for (Looper looper : sync) shadowOf(looper).pause(); // one sync takes all three
        MessageDispatcher dispatcher = new MessageDispatcher(RuntimeEnvironment.getApplication());
        for (PushBean push : Arrays.asList( // frames stored in another order than their push times
                push("p3", "dan", now - 1000), push("p1", "bob", now - 3000), push("p2", "cat", now - 2000))) {
            dispatcher.dispatcher(Collections.singletonList(push));
            // The main looper is idled and 5 ms pass between dispatches, so each frame is handed
            // over at its own moment.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        for (Looper looper : sync) shadowOf(looper).unPause();
        // After unpausing, the adapter must hold at least three items before the tab is opened.
        StandInServer.waitFor(() -> list.getAdapter().getItemCount() >= 3); // synced, not yet shown
        Semaphore loaded = new Semaphore(0);
        // onChanged marks the refresh that follows opening the tab; the loop below polls for it up
        // to 200 times at 20 ms while idling the main looper.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loaded.release();
            }
        });
        fragment.setUserVisibleHint(true); // opened: it pages on from its last notice
        for (int i = 0; i < 200 && !loaded.tryAcquire(20, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Three rows, not six: the synced batch and the load on opening must not list a notice
        // twice, and order follows push time, dan then cat then bob.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("dan", nickname(list, 0));
        assertEquals("cat", nickname(list, 1));
        assertEquals("bob", nickname(list, 2));
    }

    /**
     * A custom-content comment push from u-<nickname> to u-ann in a system thread; the nickname in
     * its JSON body is what the row shows.
     */
    private static PushBean push(String id, String nickname, long time) {
        PushBean push = new PushBean();
        push.setId(id);
        push.setSender("u-" + nickname);
        push.setReceiverId("u-ann");
        push.setSessionType(PushBean.THREAD_TYPE_SYS);
        push.setPushType(PushBean.SYS_MESSAGE_TYPE_COMMENT);
        push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_CUSTOM);
        push.setPushTime(time);
        push.setPushContent("{\"content\":\"hi\",\"title\":\"my feed\",\"user\":{\"uid\":\"u-" + nickname
                + "\",\"nickname\":\"" + nickname + "\"}}");
        return push;
    }

    /**
     * Lays out a 1080 by 1920 frame so holders for the asserted positions are bound; a position
     * with no holder makes this throw NullPointerException.
     */
    private static String nickname(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.messages_item_nickname)).getText().toString();
    }
}
