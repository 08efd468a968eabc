package com.zennora.mask.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.app.AppStart;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.bean.MessageBean;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.service.PushServcie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.backend.StandInBackend;

/**
 * The push server drops the socket without a close frame: the client looks the socket up again after
 * its back-off (run on a test clock), and a push sent meanwhile still arrives; so does one after the service
 * is started again, and one after the server closes the socket with a close frame.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReconnectTest {

    private final List<MessageBean> arrived = new CopyOnWriteArrayList<>();
    private final TestScheduler clock = new TestScheduler();
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInServer.get();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AppStart.prepareDevice(); // online
    }

    @After
    public void tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
        NetworkParams.initSession(null, null);
    }

    @Test
    public void droppedSocketReconnectsAndAPushSentMeanwhileArrives() throws Exception {
        JSONObject ann = StandInServer.call("user/wifi/login", null, "code", "seed-ann");
        String bob = StandInServer.call("user/wifi/login", null, "code", "seed-bob").getString("token");
        NetworkParams.initSession(ann.getString("token"), ann.getObject("user", User.class));
        String feed = StandInServer.call("user/" + NetworkParams.getUserId() + "/feeds", bob).getJSONArray("items")
                .getJSONObject(0).getString("uid");
        Disposable bus = RxBus.getDefault().register(NewMessages.class, e -> arrived.addAll(e.getMessages()));
        ServiceController<PushServcie> service = Robolectric.buildService(PushServcie.class).create().startCommand(0, 1);
        StandInServer.call("feed/" + feed + "/comments", bob, "content", "before the drop");
        awaitComment("before the drop");

        assertEquals(1, backend.dropPushSockets(NetworkParams.getUserId()));
        StandInServer.call("feed/" + feed + "/comments", bob, "content", "after the drop");
        awaitComment("after the drop");

        // The service stopped and started again in the same process connects anew.
        service.destroy();
        service = Robolectric.buildService(PushServcie.class).create().startCommand(0, 2);
        StandInServer.call("feed/" + feed + "/comments", bob, "content", "after a restart");
        awaitComment("after a restart");

        assertEquals(1, backend.closePushSockets(NetworkParams.getUserId()));
        StandInServer.call("feed/" + feed + "/comments", bob, "content", "after a close");
        awaitComment("after a close");

        bus.dispose();
        service.destroy();
    }

    /** Waits for a synced comment, letting the client's back-off timer run meanwhile. */
    private void awaitComment(String text) throws Exception {
        StandInServer.waitFor(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            for (MessageBean m : arrived) {
                if (m.getContent() instanceof MessageBean.CustomComment
                        && text.equals(((MessageBean.CustomComment) m.getContent()).getContent())) return true;
            }
            return false;
        });
    }

}
