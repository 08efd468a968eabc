/*
 * Opens screens of the user, feed and message modules by their ARouter routes under Robolectric
 * and checks them against the StandInServer backend. setUp re-initialises RetrofitManager and
 * CommRepo on the backend; signIn logs a code in and stores token and user in NetworkParams, so
 * the last call decides whose session the screens use. open builds a host activity, navigates a
 * Postcard from it and starts the recorded intent. rows and serverFeeds turn a screen's feed list
 * and the server's listing into uid lists compared in order, and relationship reads the profile's
 * relationship field. The notice test hands PushBean frames to MessageDispatcher and waits for
 * NewMessages on RxBus before opening the lists.
 */
package com.zennora.mask.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.bean.UserShipBrief;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.repository.CommRepo;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.UserProfileFeedsActivity;
import com.zennora.mask.feed.page.UsersRecentFeedsActivity;
import com.zennora.mask.user.page.ContactsActivity;
import com.zennora.mask.user.page.views.ContactsViewDelegate;

import android.support.v7.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.page.CommentMsgListActivity;
import com.zennora.mask.message.page.VoteMsgListActivity;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.bean.PushBean;
import com.zennora.mask.push.dispatch.MessageDispatcher;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.StandInBackend;

/** The other-version screens: each opens by its route; a user's profile follows through the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * Used only by nickname, which sends raw HTTP to backend.url().
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandInServer.get();
        ARouter.getInstance().navigation(RetrofitManager.class).init(RuntimeEnvironment.getApplication());
        ARouter.getInstance().navigation(CommRepo.class).init(RuntimeEnvironment.getApplication());
    }

    /**
     * Replaces the current session, so after two calls the second user is the signed-in one.
     */
    private User signIn(String code) throws Exception {
        JSONObject data = StandInServer.call("user/wifi/login", null, "code", code);
        User user = data.getObject("user", User.class);
        NetworkParams.initSession(data.getString("token"), user);
        return user;
    }

    /** Navigates from a host page and starts the activity the route resolved to. */
    private Activity open(String route, String key, String value) {
        // Routes that read no extra still get one; callers pass key x with an empty value.
        return open(ARouter.getInstance().build(route).withString(key, value));
    }

    private Activity open(Postcard postcard) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        postcard.navigation(host);
        // Robolectric records the activity ARouter starts; its class is loaded by name and built
        // with that intent so extras survive, and setup() runs create, start and resume. A
        // ClassNotFoundException becomes an AssertionError because this helper declares no checked
        // exceptions.
        Intent intent = shadowOf(host).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private int relationship(String uid) throws Exception {
        // Asked with the session token, so the value concerns the signed-in user and uid;
        // fastjson's getIntValue gives 0 when the field is absent.
        return StandInServer.call("users/" + uid + "/profile", NetworkParams.getToken()).getIntValue("relationship");
    }

    @Test
    public void screensOpenByTheirRoutes() throws Exception {
        signIn("seed-ann");
        Activity contacts = open("/user/page/contacts_activity", "x", "");
        assertTrue(contacts instanceof ContactsActivity);
        assertFalse(contacts.isFinishing());
        // the index comes from the server: seed-ann follows 波波, listed under B
        ContactsViewDelegate index = (ContactsViewDelegate) ((ContactsActivity) contacts).getViewDelegate();
        // Polls the contacts adapter until a non-header row for 波波 arrives from the server.
        StandInServer.waitFor(() -> index.getContactsAdapter().getData().stream().anyMatch(row -> !row.isHeader && "波波".equals(row.t.getNickname())));
        assertTrue(index.getIndicatorAdapter().getLetters().contains('B'));
        // one tap on a contact's home icon opens that user's feeds
        int row = 0;
        while (index.getContactsAdapter().getData().get(row).isHeader) row++;
        // getViewByPosition returns the bound item's view; the click must start
        // UserProfileFeedsActivity with that contact's UserShipBrief under user.
        index.getContactsAdapter().getViewByPosition(row, com.zennora.mask.user.R.id.item_contact_home_image).performClick();
        Intent feeds = shadowOf(contacts).getNextStartedActivity();
        assertEquals(UserProfileFeedsActivity.class.getName(), feeds.getComponent().getClassName());
        assertEquals(index.getContactsAdapter().getData().get(row).t.getUid(), ((UserShipBrief) feeds.getParcelableExtra("user")).getUid());
        // With the uid u-none the page must still stay open rather than finish.
        Activity profile = open("/feed/page/user_profile_feeds_activity", "user_id", "u-none");
        assertTrue(profile instanceof UserProfileFeedsActivity);
        assertFalse(profile.isFinishing());
        // the notice lists show only their own title bar
        Activity comments = open("/message/page/comments", "x", "");
        assertTrue(comments instanceof CommentMsgListActivity);
        // getSupportActionBar() returning null shows the activity set up no action bar.
        assertNull(((AppCompatActivity) comments).getSupportActionBar());
        Activity votes = open("/message/page/votes", "x", "");
        assertTrue(votes instanceof VoteMsgListActivity);
        assertNull(((AppCompatActivity) votes).getSupportActionBar());
    }

    /** The feed uids a screen's feed list shows. */
    private static List<String> rows(Activity screen) {
        // Reads adapter data, not views, so no layout is needed; header sections are skipped and
        // each feed row adds its uid.
        List<String> uids = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.feeds_recycler);
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (!((FeedSectionBean) row).isHeader) uids.add(((FeedSectionBean) row).t.getUid());
        }
        return uids;
    }

    /** The uids of a user's feeds as the server lists them. */
    private List<String> serverFeeds(String uid) throws Exception {
        List<String> uids = new ArrayList<>();
        // Called with no token; items keep the server's order, which the screens must match
        // exactly.
        for (Object feed : StandInServer.call("user/" + uid + "/feeds", null).getJSONArray("items")) {
            uids.add(((JSONObject) feed).getString("uid"));
        }
        return uids;
    }

    @Test
    public void aProfileListsTheUsersFeeds() throws Exception {
        // bob signs in only to learn his uid; ann signs in next and views his profile.
        User bob = signIn("seed-bob");
        signIn("seed-ann");
        Activity profile = open("/feed/page/user_profile_feeds_activity", "user_id", bob.getUid());
        StandInServer.waitFor(() -> !rows(profile).isEmpty());
        assertEquals(serverFeeds(bob.getUid()), rows(profile));
    }

    @Test
    public void recentFeedsOpenByTheirRouteListTheUsersFeeds() throws Exception {
        User bob = signIn("seed-bob");
        // Passes the User itself as the parcelable user extra, where the profile route takes a uid
        // string.
        Activity recent = open(ARouter.getInstance().build("/feed/page/users_recent_feeds_activity").withParcelable("user", bob));
        assertTrue(recent instanceof UsersRecentFeedsActivity);
        assertEquals("波波", ((TextView) recent.findViewById(R.id.users_recent_name)).getText().toString());
        StandInServer.waitFor(() -> !rows(recent).isEmpty());
        assertEquals(serverFeeds(bob.getUid()), rows(recent));
        // a downward swipe from the top of the list closes the page
        recent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        recent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(recent.isFinishing());
    }

    /** Names the signed-in user (a new account has no nickname yet). */
    private void nickname(String nickname) throws Exception {
        // PATCH with a form body on the signed-in user's profile; the response is closed without
        // checking its status.
        Request request = new Request.Builder().url(backend.url() + "v1/user/self/profile").header("Token", NetworkParams.getToken())
                .patch(new FormBody.Builder().add("nickname", nickname).build()).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    @Test
    public void followFromAProfileReachesTheServerAndTheContactsIndex() throws Exception {
        // The peer signs in first so nickname names that account; other-me then takes over the
        // session.
        User peer = signIn("other-peer");
        nickname("张三");
        signIn("other-me");
        // Contacts is opened before the follow, so its index must update after the follow without
        // being reopened.
        ContactsActivity contacts = (ContactsActivity) open("/user/page/contacts_activity", "x", "");
        ContactsViewDelegate index = (ContactsViewDelegate) contacts.getViewDelegate();

        Activity profile = open("/feed/page/user_profile_feeds_activity", "user_id", peer.getUid());
        TextView name = profile.findViewById(R.id.user_profile_name);
        StandInServer.waitFor(() -> "张三".equals(name.getText().toString()));
        // Taken before the click so the check only needs the value to change.
        int before = relationship(peer.getUid());
        profile.findViewById(R.id.user_profile_follow).performClick();

        // the server holds the follow, and the contacts page lists the user under the pinyin letter of 张
        StandInServer.waitFor(() -> index.getContactsAdapter().getData().size() == 2);
        assertNotEquals(before, relationship(peer.getUid()));
        assertEquals("Z", index.getContactsAdapter().getData().get(0).header);
        assertEquals(peer.getUid(), index.getContactsAdapter().getData().get(1).t.getUid());
        // The indicator must hold exactly Z, so no other letter shows for this new account.
        assertEquals(java.util.Collections.singletonList('Z'), index.getIndicatorAdapter().getLetters());
    }

    @Test
    public void anEmptyNicknameIsIndexedWithTheNamesThatHaveNoLetter() {
        UserShipBrief user = new UserShipBrief();
        user.setNickname("");
        // Static and called directly, with no activity or network; an empty nickname must give '~'
        // as its first letter.
        ContactsActivity.computeNickPinyin(user);
        assertEquals('~', user.getNickFirstPinyin());
    }

    /**
     * A system-thread push of the given type from u-peer, dated one second ago, whose JSON body
     * carries the text, feed uid f1 and a user.
     */
    private static PushBean notice(String id, int type, String receiver, String content) {
        PushBean push = new PushBean();
        push.setId(id);
        push.setSender("u-peer");
        push.setReceiverId(receiver);
        push.setSessionType(PushBean.THREAD_TYPE_SYS);
        push.setPushType(type);
        push.setPushContentType(PushBean.MESSAGE_CONTENT_TYPE_CUSTOM);
        push.setPushTime(System.currentTimeMillis() - 1000);
        push.setPushContent("{\"content\":\"" + content + "\",\"feed_uid\":\"f1\",\"title\":\"t\",\"user\":{\"uid\":\"u-peer\",\"nickname\":\"peer\",\"gender\":1}}");
        return push;
    }

    @Test
    public void commentAndVoteNoticesReachTheirLists() throws Exception {
        String me = signIn("other-notices").getUid();
        Semaphore synced = new Semaphore(0);
        // Released when NewMessages is posted after the dispatch; the lists are opened only after
        // that.
        Disposable bus = RxBus.getDefault().register(NewMessages.class, e -> synced.release());
        // Both notices go to the signed-in user in one call: one comment, one feed like.
        new MessageDispatcher(RuntimeEnvironment.getApplication()).dispatcher(java.util.Arrays.asList(
                notice("n-comment", PushBean.SYS_MESSAGE_TYPE_COMMENT, me, "nice one"),
                notice("n-flower", PushBean.SYS_MESSAGE_TYPE_LIKE_FEED, me, "my feed")));
        StandInServer.waitFor(() -> synced.tryAcquire());
        bus.dispose();

        CommentMsgListActivity comments = (CommentMsgListActivity) open("/message/page/comments", "x", "");
        // Exactly one row each: the comment list must not pick up the like, nor the vote list the
        // comment.
        StandInServer.waitFor(() -> comments.getAdapter().getData().size() == 1);
        RecyclerView list = comments.findViewById(com.zennora.mask.message.R.id.msg_list_recycler);
        list.measure(0, 0);
        // Laid out so child 0 exists before its quote text is read.
        list.layout(0, 0, 480, 800);
        assertEquals("nice one", ((TextView) list.getChildAt(0).findViewById(com.zennora.mask.message.R.id.message_item_quote_content)).getText().toString());

        VoteMsgListActivity votes = (VoteMsgListActivity) open("/message/page/votes", "x", "");
        StandInServer.waitFor(() -> votes.getAdapter().getData().size() == 1);
        // A vote row's content is a MessageBean.CustomBaseFeed whose content is the text set in
        // the push.
        assertEquals("my feed", ((MessageBean.CustomBaseFeed) votes.getAdapter().getData().get(0).getContent()).getContent());
    }
}
