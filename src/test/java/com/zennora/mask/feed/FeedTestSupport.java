package com.zennora.mask.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.service.media.MediaBrowserService;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.model.IReportModel;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.repository.CommRepo;
import com.zennora.mask.feed.model.IFeedModel;
import com.zennora.mask.feed.model.ITopicModel;
import com.zennora.mask.feed.repository.FeedRepo;
import com.zennora.mask.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import standin.backend.StandInBackend;

/** Test host part for the feed screens: one stand-in backend, the app's providers pointed at it, sign-in, waiting. */
final class FeedTestSupport {
    private static StandInBackend backend;
    private static ServiceController<PlayerService> service;

    private FeedTestSupport() {
    }

    /** The run's one stand-in backend; (re)builds the app's Retrofit and the providers the feed screens use on its address. */
    static StandInBackend backend() {
        backend = StandInServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // ARouter keeps its providers for the whole run: build them again on this server
        ARouter.getInstance().navigation(RetrofitManager.class).init(app);
        ARouter.getInstance().navigation(CommRepo.class).init(app);
        ARouter.getInstance().navigation(IReportModel.class).init(app);
        ARouter.getInstance().navigation(FeedRepo.class).init(app);
        ARouter.getInstance().navigation(IFeedModel.class).init(app);
        ARouter.getInstance().navigation(ITopicModel.class).init(app);
        // the screens that play connect to the player's media browser service
        service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        return backend;
    }

    /** Ends the test's player service (its receivers would otherwise outlive the test) and its session. */
    static void release() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        NetworkParams.initSession(null, null);
    }

    /** Signs in as a seed user (seed-ann, seed-bob, seed-cat) the way the login screen ends: a session in NetworkParams. */
    static User signIn(String code) throws Exception {
        JSONObject data = StandInServer.call("user/wifi/login", null, "code", code);
        User user = data.getObject("user", User.class);
        NetworkParams.initSession(data.getString("token"), user);
        return user;
    }

    /** Posts a text comment on a feed as the signed-in user, straight to the server; its uid. */
    static String postComment(String feedId, String text) throws Exception {
        return StandInServer.call("feed/" + feedId + "/comments", NetworkParams.getToken(), "content", text).getString("uid");
    }

    /** The data of a GET on the server, as the signed-in user if any. */
    static JSONObject get(String path) throws Exception {
        return StandInServer.call(path, NetworkParams.getToken());
    }

    /** Posts a text feed as the signed-in user, straight to the server; its uid. */
    static String postFeed(String text) throws Exception {
        return StandInServer.call("feed", NetworkParams.getToken(), "content", text).getString("uid");
    }

    /** Runs the main looper until the condition holds (answers arrive from the io threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
