package com.zennora.mask;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.StandInBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host helper: one stand-in backend for the whole test run, with mask.server pointing at it.
 * The app builds its Retrofit once (ARouter provider, static models), so every test of a run must
 * talk to the same server. Call get() at the start of each test that uses the network or ARouter.
 */
public final class StandInServer {
    private static StandInBackend backend;

    public static synchronized StandInBackend get() {
        if (backend == null) {
            backend = StandInBackend.start();
            System.setProperty("mask.server", backend.url());
        }
        routeFromThisApp();
        return backend;
    }

    /**
     * ARouter is set up once per run and keeps that first test's Application for navigation without
     * a context (e.g. LoginTokenActivity → profile completion): point it at this test's.
     */
    public static void routeFromThisApp() {
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on io threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** One API call to the stand-in as another client makes it (a form POST when fields are given); the envelope's data. */
    public static JSONObject call(String path, String token, String... form) throws Exception {
        Request.Builder request = new Request.Builder().url(get().url() + "v1/" + path).header("Token", token == null ? "" : token);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        return JSON.parseObject(new OkHttpClient().newCall(request.build()).execute().body().string()).getJSONObject("data");
    }
}
