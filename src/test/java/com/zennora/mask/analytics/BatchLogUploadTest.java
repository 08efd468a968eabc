package com.zennora.mask.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zennora.mask.StandInServer;
import com.zennora.mask.analytics.core.AnalyticType;
import com.zennora.mask.app.AppStart;
import com.zennora.mask.comm.rxbus.RxBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.StandInBackend;

/**
 * An error no subscriber handles goes to the app's RxJava error handler, which logs it to the batch
 * log (a LOG_ACTION event); an hour later (that type's interval) the logger's poll closes the file
 * and uploads it to the stand-in. The logger's clock is the host's (its package is instrumented).
 * The poll runs every 2 minutes from whenever it last ran, so the test moves the clock through the
 * logger's own thread, paused: each poll runs at its own time, and an hour and one poll (62 minutes)
 * is the most the file can wait.
 */
@RunWith(AppStart.Host.class)
@Config(instrumentedPackages = "com.zennora.mask.analytics")
public class BatchLogUploadTest {

    @After
    public void tearDown() {
        AnalyticsHelper.setLogDir(null);
    }

    @Test
    public void loggedErrorReachesTheServerInAnHourlyBatch() throws Exception {
        loggedErrorReachesTheServer("tab 7");
    }

    private static void loggedErrorReachesTheServer(String page) throws Exception {
        StandInBackend backend = StandInServer.get();
        AppStart.prepareDevice(); // on Wi-Fi

        RxBus.getDefault().register(String.class, s -> {
            throw new UnsupportedOperationException("no page for " + s);
        });
        List<Looper> logger = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("analytics_thread".equals(looper.getThread().getName())) logger.add(looper);
        }
        for (Looper looper : logger) shadowOf(looper).pause();
        RxBus.getDefault().post(page);
        for (Looper looper : logger) shadowOf(looper).idle(); // the write, at the start time
        for (Looper looper : logger) shadowOf(looper).idleFor(Duration.ofMinutes(62));

        StandInServer.waitFor(() -> JSON.toJSONString(backend.analytics()).contains("no page for " + page));
    }

    /** The log folder's path holds the letters of the writing file's suffix. */
    @Test
    public void aBatchInAFolderNamedTempIsUploadedToo() throws Exception {
        AnalyticsHelper.setLogDir(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp"));
        loggedErrorReachesTheServer("tab 8");
    }

    /** The push process, whose name starts with the main one's, writes its own file beside the main process's. */
    @Test
    public void theMainProcessKeepsOutOfThePushProcesssFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        AnalyticsHelper.setLogDir(dir);
        File push = new File(dir, AnalyticType.LOG_ACTION.value + "/" + FastDateFormat.getInstance("yyyy-MM-dd-HH-mm-ss-SSS")
                .format(System.currentTimeMillis()) + "@com.zennora.mask:push.temp");
        push.getParentFile().mkdirs();
        Files.write(push.toPath(), "push header\n".getBytes());

        AnalyticsHelper.onEvent(AnalyticType.LOG_ACTION, "main process event");
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("analytics_thread".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }

        assertEquals("push header\n", new String(Files.readAllBytes(push.toPath())));
    }
}
