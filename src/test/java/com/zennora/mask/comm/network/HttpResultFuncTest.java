/*
 * Exercises HttpResultFunc, which turns a parsed HttpResult envelope into its data or throws an
 * ApiException. parse runs JSON text through the app's FastJsonResponseBodyConverter, as Retrofit
 * would. errorOf wraps a code and a raw data value in an envelope whose message is "server says"
 * and returns the exception's message. The tests cover a 200 response, and a 401 that clears the
 * token in WemeetSetting and NetworkParams and broadcasts logout. They also cover a 403 whose data
 * decides whether profile completion is opened, and other codes that map to string resources or
 * pass the server's message through.
 */
package com.zennora.mask.comm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.comm.R;
import com.zennora.mask.comm.exception.ApiException;
import com.zennora.mask.comm.network.fastjson.FastJsonResponseBodyConverter;
import com.zennora.mask.comm.receiver.LoginReceiver;
import com.zennora.mask.comm.util.WemeetSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

/** The envelope's meta code decides between the data and an error for the user, with 401 ending the session. */
@RunWith(RobolectricTestRunner.class)
public class HttpResultFuncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static HttpResult<Object> parse(String json) throws Exception {
        // The raw HttpResult class is the target type, so data comes back as a fastjson
        // JSONObject, which is why okGivesTheData casts it. The body has no media type.
        return new FastJsonResponseBodyConverter<HttpResult<Object>>(HttpResult.class).convert(ResponseBody.create(null, json));
    }

    private static String errorOf(int code, String data) throws Exception {
        try {
            // data is spliced in as raw JSON, so callers pass "null" or an object literal. For
            // example, errorOf(500, "null") parses {"meta":{"code":500,"message":"server
            // says"},"data":null}.
            new HttpResultFunc<>().apply(parse("{\"meta\":{\"code\":" + code + ",\"message\":\"server says\"},\"data\":" + data + "}"));
        } catch (ApiException e) {
            return e.getMessage();
        }
        // Reached only when apply returned normally; fail throws, so the return below only
        // satisfies the compiler.
        fail("no error for " + code);
        return null;
    }

    @Test
    public void okGivesTheData() throws Exception {
        // Code 200 returns the data object itself, with its uid field intact.
        Object data = new HttpResultFunc<>().apply(parse("{\"meta\":{\"code\":200,\"message\":\"ok\"},\"data\":{\"uid\":\"u1\"}}"));
        assertEquals("u1", ((JSONObject) data).getString("uid"));
    }

    @Test
    public void unauthorizedClearsTheSessionAndBroadcastsLogout() throws Exception {
        // The token is stored in both places first, so the test can see that a 401 clears both.
        WemeetSetting.saveToken("tok-1");
        NetworkParams.initSession("tok-1", null);

        assertEquals(app.getString(R.string.http_session_invalid), errorOf(401, "null"));

        assertNull(WemeetSetting.getToken());
        assertNull(NetworkParams.getToken());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts from setup do not matter.
        assertEquals(LoginReceiver.ACTION_LOGOUT_SUCCESS, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void forbiddenWithTheProfileCommandOpensProfileCompletion() throws Exception {
        com.zennora.mask.StandInServer.routeFromThisApp();
        final List<String> logged = new CopyOnWriteArrayList<>();
        // Captures ARouter's log lines so a navigation attempt to the path can be seen even when
        // no activity is started.
        ARouter.setLogger(new ILogger() {
            public void showLog(boolean b) { }
            public void showStackTrace(boolean b) { }
            public void debug(String tag, String m) { logged.add(m); }
            public void info(String tag, String m) { logged.add(m); }
            public void warning(String tag, String m) { logged.add(m); }
            public void error(String tag, String m) { logged.add(m); }
            public void error(String tag, String m, Throwable t) { logged.add(m); }
            public void monitor(String m) { }
            public boolean isMonitorMode() { return false; }
            public String getDefaultTag() { return "test"; }
        });
        String path = "/user/page/profile_complete_activity";

        // Data without the "cmd:show" key still passes the server's message through, but nothing
        // is opened and the path is never logged.
        assertEquals("server says", errorOf(403, "{\"reason\":\"x\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(logged.toString().contains(path));

        // Only the "cmd:show" key with the value "user_profile" triggers the profile completion
        // page.
        assertEquals("server says", errorOf(403, "{\"cmd:show\":\"user_profile\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Opened through its route, or, while the route table lacks the page, asked for by that path.
        assertTrue(started != null ? started.getComponent().getClassName().endsWith(".ActivityProfileComplete")
                : logged.toString().contains(path));
    }

    @Test
    public void otherCodesGiveTheirMessages() throws Exception {
        // 1002, 500 and 502 map to fixed resource strings that ignore the server's message; 404
        // has no mapping, so "server says" comes through.
        assertEquals(app.getString(R.string.http_app_upgrade), errorOf(1002, "null"));
        assertEquals(app.getString(R.string.http_server_error), errorOf(500, "null"));
        assertEquals(app.getString(R.string.http_server_maintenance), errorOf(502, "null"));
        assertEquals("server says", errorOf(404, "null"));
    }
}
