package com.zennora.mask;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.backend.StandInBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host helper: one stand-in backend for the whole test run, with mask.server pointing at it.
 * The app builds its Retrofit once (ARouter provider, static models), so every test of a run must
 * talk to the same server.
 */
public final class StandInServer {
    private static StandInBackend backend;

    public static synchronized StandInBackend get() {
        if (backend == null) {
            backend = StandInBackend.start();
            System.setProperty("mask.server", backend.url());
        }
        return backend;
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
