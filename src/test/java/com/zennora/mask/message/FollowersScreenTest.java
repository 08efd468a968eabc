/*
 * Checks that a follow notice arriving through the push path is listed on the followers page, and
 * that following back changes the relationship the StandInServer backend holds. setUp
 * re-initialises RetrofitManager and CommRepo on the backend, tearDown clears the session, and put
 * sends raw HTTP with another user's token. The test runs in order: start PushServcie and wait for
 * a NewMessages post, end both, open the followers route through ChatScreenTest.open, then tap the
 * row's action and poll the server and the button text.
 */
package com.zennora.mask.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.network.RetrofitManager;
import com.zennora.mask.comm.repository.CommRepo;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.message.page.FollowerListActivity;
import com.zennora.mask.message.page.view.MessageListViewDelegate;
import com.zennora.mask.message.rxbus.NewMessages;
import com.zennora.mask.push.service.PushServcie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Semaphore;

import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.backend.StandInBackend;

/** The followers page, opened by its route: a new follower's notice is listed, and following back reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FollowersScreenTest {
    /**
     * A client separate from the app's Retrofit, so put can act with another user's token.
     */
    private final OkHttpClient http = new OkHttpClient();
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandInServer.get();
        ARouter.getInstance().navigation(RetrofitManager.class).init(RuntimeEnvironment.getApplication());
        ARouter.getInstance().navigation(CommRepo.class).init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    /** A PUT with no body to the stand-in as a client makes it. */
    private void put(String path, String token) throws Exception {
        // OkHttp rejects a PUT without a body, so an empty byte body with no media type is sent;
        // the response is closed unread and its status not checked.
        Request request = new Request.Builder().url(backend.url() + "v1/" + path).header("Token", token)
                .put(RequestBody.create(null, new byte[0])).build();
        http.newCall(request).execute().close();
    }

    @Test
    public void followBackFromTheFollowersListReachesTheServer() throws Exception {
        JSONObject cat = StandInServer.call("user/wifi/login", null, "code", "seed-cat");
        JSONObject me = StandInServer.call("user/wifi/login", null, "code", "followers-me");
        NetworkParams.initSession(me.getString("token"), me.getObject("user", User.class));
        String catUid = cat.getJSONObject("user").getString("uid");
        // Released by the RxBus listener on each NewMessages post; tryAcquire in the wait turns
        // the first post into the signal that the notice was handled.
        Semaphore synced = new Semaphore(0);
        Disposable bus = RxBus.getDefault().register(NewMessages.class, e -> synced.release());
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1 after create.
        ServiceController<PushServcie> push = Robolectric.buildService(PushServcie.class).create().startCommand(0, 1);

        // cat follows me: the notice comes over the push socket into the message database
        put("users/self/followings/" + NetworkParams.getUserId(), cat.getString("token"));
        StandInServer.waitFor(() -> synced.tryAcquire());
        // The subscription and the service are ended before the screen opens, so neither keeps
        // running into the checks below.
        bus.dispose();
        push.destroy();

        // Key x with a null value only fills open's signature; the page reads no extra.
        FollowerListActivity followers = (FollowerListActivity) ChatScreenTest.open("/message/page/followers", "x", null);
        MessageListViewDelegate view = (MessageListViewDelegate) followers.getViewDelegate();
        // Exactly one row is expected, since cat's follow is the only notice for this fresh
        // account.
        StandInServer.waitFor(() -> view.getAdapter().getData().size() == 1);
        RecyclerView list = followers.findViewById(R.id.follower_list_recycler);
        list.measure(0, 0);
        // Laid out at 480 by 800 so child 0 exists before its follower_action button is clicked.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.follower_action).performClick();

        // the stand-in now has me following cat back (friends), and the row says so
        StandInServer.waitFor(() -> StandInServer.call("users/" + catUid + "/profile", me.getString("token")).getIntValue("relationship") == 4);
        // The button text is compared with the following string from the page's own resources.
        StandInServer.waitFor(() -> followers.getString(R.string.following).equals(((android.widget.TextView) list.getChildAt(0)
                .findViewById(R.id.follower_action)).getText().toString()));
    }
}
