/*
 * Opens the push service before any sign-in and waits until the server counts a socket for this
 * device id, then signs in through LoginTokenActivity. A second seeded user comments on the
 * signed-in user's first feed through StandInServer. The test waits for that comment to reach
 * RxBus as part of a NewMessages event. It then checks that the server's receipts name the message
 * id and that the push content provider has no rows left.
 */
package com.zennora.mask.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.DivenUtil;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.service.PushServcie;
import com.zennora.mask.user.page.login.LoginTokenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import standin.backend.StandInBackend;

/**
 * The app opens its push socket signed out and signs in afterwards (the server ties the socket to the
 * device). Another user's comment on my feed then reaches the stand-in server, comes over the push
 * socket, is acknowledged to the server and synced into the app's messages; its push row is gone afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChainTest {

    /**
     * Copy-on-write, so awaitComment can iterate while the bus handler appends, without a
     * ConcurrentModificationException.
     */
    private final List<MessageBean> arrived = new CopyOnWriteArrayList<>();
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandInServer.get();
    }

    @After
    public void tearDown() {
        // Clears the session so a later test does not start signed in.
        NetworkParams.initSession(null, null);
    }

    @Test
    public void commentArrivesOverTheSocketIsAcknowledgedAndSynced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only bob's token is fetched here; the app session stays signed out until
        // LoginTokenActivity runs.
        String bob = StandInServer.call("user/wifi/login", null, "code", "seed-bob").getString("token");
        Disposable bus = RxBus.getDefault().register(NewMessages.class, e -> arrived.addAll(e.getMessages()));
        // Starts the service with no flags and start id 1.
        ServiceController<PushServcie> service = Robolectric.buildService(PushServcie.class).create().startCommand(0, 1);
        // Keyed by this app's device id, so the wait passes only once this device's socket is
        // counted.
        StandInServer.waitFor(() -> backend.pushSockets(DivenUtil.getDeviceId22(app)) > 0);
        Intent login = new Intent(app, LoginTokenActivity.class).putExtra("wifi_token", "seed-ann");
        LoginTokenActivity token = Robolectric.buildActivity(LoginTokenActivity.class, login).setup().get();
        // Waits for both conditions, because the activity finishing alone does not show that a
        // token was stored.
        StandInServer.waitFor(() -> token.isFinishing() && NetworkParams.getToken() != null);
        // Bob lists the signed-in user's feeds and takes the first one as the comment target.
        String feed = StandInServer.call("user/" + NetworkParams.getUserId() + "/feeds", bob).getJSONArray("items")
                .getJSONObject(0).getString("uid");

        StandInServer.call("feed/" + feed + "/comments", bob, "content", "heard it twice");
        String id = awaitComment("heard it twice").getMessageId();
        // The id is searched for in quotes within the serialized receipts, so only an exact string
        // value matches, not a longer id that contains it.
        assertTrue(JSON.toJSONString(backend.receipts()).contains("\"" + id + "\""));
        // Zero rows in the push_message table means the push row was removed after syncing.
        Cursor left = app.getContentResolver().query(Uri.parse("content://com.zennora.mask.provider.push/push_message"),
                null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();

        // Disposing the subscription and destroying the service end deliveries into this test's
        // list.
        bus.dispose();
        service.destroy();
    }

    private MessageBean awaitComment(String text) throws InterruptedException {
        // Up to 1000 rounds of main-looper idle plus a 20 ms sleep, about 20 s. Messages are
        // matched by comment content, so any other messages are skipped.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MessageBean m : arrived) {
                if (m.getContent() instanceof MessageBean.CustomComment
                        && text.equals(((MessageBean.CustomComment) m.getContent()).getContent())) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + text);
    }

}
