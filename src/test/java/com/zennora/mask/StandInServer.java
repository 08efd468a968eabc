package com.zennora.mask;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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
}
