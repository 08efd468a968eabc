/*
 * Drives the chat activity end to end under Robolectric against the StandInServer backend. setUp
 * points the app's Retrofit at the backend and registers a created PlayerService for bindService;
 * tearDown destroys that service and clears the session. The test signs two seed users in through
 * the backend and opens the chat by its ARouter route with the peer's UserShipBrief. It then
 * checks three paths in order: typed text stored in the backend's chat list, a voice file sent
 * through the view delegate, and a peer reply delivered as a push through ReceiverPushProvider.
 * rows and failed read the laid-out RecyclerView, and FollowersScreenTest reuses open.
 */
package com.zennora.mask.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.service.media.MediaBrowserService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.bean.UserShipBrief;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.message.page.ChatActivity;
import com.zennora.mask.message.page.view.ChatViewDelegate;
import com.zennora.mask.message.provider.ReceiverPushProvider;
import com.zennora.mask.player.PlayerService;
import com.zennora.mask.push.bean.PushInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.backend.StandInBackend;

/** The chat screen, opened by its route with a user: what is typed reaches the other user, what they send shows. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * Shared backend from StandInServer.get(); its chats() list is read after each send to see
     * what the app posted.
     */
    private StandInBackend backend;
    /**
     * Created in setUp and destroyed in tearDown, so no PlayerService outlives its test.
     */
    private ServiceController<PlayerService> player;

    @Before
    public void setUp() {
        backend = StandInServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // Only RetrofitManager is re-initialised here, after StandInServer.get(), so the app's
        // requests go to that server.
        ARouter.getInstance().navigation(RetrofitManager.class).init(app);
        // the chat screen plays voice messages through the player's media browser service
        player = Robolectric.buildService(PlayerService.class).create();
        // Registers the created service's binder for the PlayerService component, so when the chat
        // activity binds to it Robolectric hands back this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                player.get().onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        // Clears the session the test set, so its token does not reach the next test's requests.
        player.destroy();
        NetworkParams.initSession(null, null);
    }


    /** Navigates from a host page to the route and starts the activity it resolved to. */
    static Activity open(String route, String key, Parcelable value) throws Exception {
        // A bare AppCompatActivity is the navigation context; ARouter starts the target from it,
        // and Robolectric records that start instead of running it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ARouter.getInstance().build(route).withParcelable(key, value).navigation(host);
        // If the route started nothing, intent is null and the next line throws
        // NullPointerException; otherwise the recorded class is loaded by name and built with the
        // same intent, so the parcelable extra reaches it, and setup() runs create, start and
        // resume.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The texts of the chat rows on the given side, laid out. */
    private static String rows(Activity chat, int side) {
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        // measure(0, 0) passes UNSPECIFIED specs and layout fixes a 480 by 1600 frame, which makes
        // the RecyclerView create its child rows; only children that exist after this are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A side is told apart by a view id only that kind of row has: the test passes
            // chat_error for rows it sent and chat_avatar for incoming ones. One sent row reading
            // hello there yields hello there|, so equality checks both text and count.
            if (row.findViewById(side) != null) {
                texts.append(((TextView) row.findViewById(R.id.chat_text)).getText()).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void sentMessageReachesThePeerAndAReplyShows() throws Exception {
        // The peer's token is kept for the reply later; signing in ann afterwards makes her the
        // session user.
        JSONObject peer = StandInServer.call("user/wifi/login", null, "code", "seed-bob");
        String peerToken = peer.getString("token");
        JSONObject me = StandInServer.call("user/wifi/login", null, "code", "seed-ann");
        NetworkParams.initSession(me.getString("token"), me.getObject("user", User.class));
        // Fetched with ann's token; its thread id is the one-to-one thread the sent message must
        // land in.
        UserShipBrief peerBrief = StandInServer.call("users/" + peer.getJSONObject("user").getString("uid") + "/profile", me.getString("token"))
                .toJavaObject(UserShipBrief.class);
        assertNotNull(peerBrief.getThreadId());

        Activity chat = open("/message/page/chat", "user", peerBrief);
        chat.findViewById(R.id.comm_input_text).performClick();
        ((EditText) chat.findViewById(R.id.comm_input_edit)).setText("hello there");
        chat.findViewById(R.id.comm_input_send).performClick();

        // the stand-in holds the message in the one-to-one thread, pushed to the peer; the row is sent (no error mark)
        StandInServer.waitFor(() -> backend.chats().size() > 0
                && backend.chats().get(backend.chats().size() - 1).getString("m").contains("hello there"));
        // Read after the wait, so the last entry is the message just sent; mtd must be that thread
        // and r the peer.
        JSONObject sent = backend.chats().get(backend.chats().size() - 1);
        assertEquals(peerBrief.getThreadId(), sent.getString("mtd"));
        assertEquals(peer.getJSONObject("user").getString("uid"), sent.getString("r"));
        // rows runs first and lays the list out, so failed then inspects fresh rows; both must
        // hold in the same poll.
        StandInServer.waitFor(() -> rows(chat, R.id.chat_error).equals("hello there|") && !failed(chat));

        // a voice recorded in the input is uploaded first, then sent with its uploaded address
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat.mp3");
        // Four bytes make the path an existing non-empty file; onSendAudio is then called on the
        // delegate directly with a duration of 2000, skipping the recorder.
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, 0x10, 0x00});
        }
        ((ChatViewDelegate) ((ChatActivity) chat).getViewDelegate()).onSendAudio(voice.getPath(), 2000);
        StandInServer.waitFor(() -> backend.chats().get(backend.chats().size() - 1).getIntValue("ctt") == 3);
        // The sent address must contain the backend's own url, so the upload happened before the
        // send.
        assertTrue(backend.chats().get(backend.chats().size() - 1).getString("m").contains(backend.url()));

        // the peer answers; its push, handed to the app's push provider, shows on the left
        JSONObject reply = StandInServer.call("chat/" + peerBrief.getThreadId(), peerToken, "ctt", "1", "m", "{\"content\":\"hi back\"}");
        Bundle extras = new Bundle();
        extras.putParcelable("push_info", new PushInfo(reply.toJSONString()));
        // The provider's call for new_message must return a non-null Bundle, and the chat must
        // then show the reply on the avatar side.
        assertNotNull(Robolectric.setupContentProvider(ReceiverPushProvider.class).call("new_message", null, extras));
        StandInServer.waitFor(() -> rows(chat, R.id.chat_avatar).equals("hi back|"));
    }

    /** Whether a row of mine shows the not-sent mark. */
    private static boolean failed(Activity chat) {
        // Relies on rows having laid the list out; with no layout there are no children and this
        // returns false.
        RecyclerView list = chat.findViewById(R.id.chat_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.chat_error);
            // Rows without a chat_error view are skipped, so only my rows with a VISIBLE mark
            // count.
            if (mark != null && mark.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
