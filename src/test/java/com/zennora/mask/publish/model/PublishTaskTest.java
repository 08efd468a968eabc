/*
 * Tests the publish model's task runner against StandInServer. The cases are a recorded MP3 feed,
 * a two-image post made from the graphic screen, a photo post whose first publish fails and is
 * published again, and a comment. Each test signs in as a seeded user. It then hands a
 * LocalFeedBrief or LocalComment to the IPublishModel resolved through ARouter, or clicks publish
 * on the screen. The main looper is moved on alongside real time until the task's status reports
 * finished or error. Results are read back from the server's lists, and uploaded files are
 * downloaded so their lengths can be compared with the bytes that were written.
 */
package com.zennora.mask.publish.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.task.ITaskData;
import com.zennora.mask.publish.R;
import com.zennora.mask.publish.page.LocalAlbumActivity;
import com.zennora.mask.publish.page.PublishGraphicActivity;
import com.zennora.mp3recorderlib.FakeMicrophone;
import com.zennora.mp3recorderlib.IAudioRecorder;
import com.zennora.mp3recorderlib.RecordConfig;
import com.zennora.mp3recorderlib.mp3.Mp3Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.backend.StandInBackend;

/**
 * Publish jobs through the publish model's task runner (and the graphic screen): upload to the
 * stand-in, then post.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {
    /** One stand-in per sandbox: the upload client and the Retrofit keep the host they first see. */
    private static StandInBackend backend;
    /**
     * Downloads uploaded files, and the seeded avatar used as photo content, directly by URL.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Resolved through ARouter in setUp; each test's jobs go through this instance.
     */
    private IPublishModel model;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Kept so the tests can build file URLs from backend.url().
        backend = StandInServer.get();
        JSONObject login = StandInServer.call("user/wifi/login", null, "code", "seed-ann");
        token = login.getString("token");
        NetworkParams.initSession(token, login.getObject("user", User.class));
        model = ARouter.getInstance().navigation(IPublishModel.class);
    }

    /**
     * Reads the whole body; the try block closes the response even if reading throws.
     */
    private byte[] download(String url) throws Exception {
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /**
     * Waits for one outcome only. With finished true it returns on isFinished, and with false on
     * isError. A task that ends the other way keeps looping until timeoutMs and then fails with
     * the task's status message.
     */
    private static void await(ITaskData data, boolean finished, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // The scheduler's retry delay runs on the emulated clock, moved on here with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so an outcome posted to the main looper during this step is
            // seen before the sleep.
            if (finished ? data.getStatus().isFinished() : data.getStatus().isError()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("task did not " + (finished ? "finish" : "fail") + ": " + data.getStatus().getMsg());
    }

    @Test
    public void recordedAudioIsUploadedAndPostedToTheInvolvedList() throws Exception {
        FakeMicrophone.install();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.mp3");
        Mp3Recorder recorder = new Mp3Recorder();
        // A one-element array so the listener can flag that the recorder reached STOP.
        final boolean[] stopped = {false};
        recorder.setRecordListener(new IAudioRecorder.RecordListener() {
            @Override
            public void onRecordState(State state, Bundle data) {
                if (state == State.STOP) stopped[0] = true;
            }

            @Override
            public void onRecordVolume(int volume) {
            }

            @Override
            public void onRecordBuffer(short[] buffer, int size) {
            }

            @Override
            public void onRecordDelete(Bundle data) {
            }
        });
        // Records for about 1.2 s, so the file on disk is finished and stopped before it is
        // published.
        recorder.start(file.getPath());
        Thread.sleep(1200);
        recorder.stop();
        // Idles the main looper up to 300 times, 10 ms apart (about 3 s), until STOP is delivered;
        // the loop does not fail if STOP never arrives.
        for (int i = 0; i < 300 && !stopped[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        LocalFeedBrief feed = LocalFeedBrief.create(null);
        // Packs the caption, the recorded file's path and its duration cast to int; the photo list
        // is null for this audio post.
        feed.pack("hello", file.getPath(), (int) recorder.getDuration(), "1,2,3", null);
        feed.setUser(NetworkParams.getUser());
        model.publishFeed(feed);
        await(feed, true, 20000);

        // Only index 0 is checked, so the test relies on the involved list showing the
        // just-published feed first.
        JSONObject posted = StandInServer.call("feeds/involved", token).getJSONArray("items").getJSONObject(0);
        assertEquals(feed.getUid(), posted.getString("uid"));
        assertEquals("hello", posted.getString("content"));
        byte[] mp3 = download(posted.getJSONObject("audio").getString("u"));
        // The same length as the local file shows the whole recording was uploaded; the next line
        // requires the MPEG frame sync in the first 11 bits.
        assertEquals(file.length(), mp3.length);
        assertEquals(0xFFE, (((mp3[0] & 0xFF) << 4) | ((mp3[1] & 0xFF) >> 4)) & 0xFFE);
    }

    /**
     * The graphic screen gives no handle to its task, so its post is found by comparing against
     * this set.
     */
    private Set<String> involvedUids() throws Exception {
        Set<String> uids = new HashSet<>();
        JSONArray items = StandInServer.call("feeds/involved", token).getJSONArray("items");
        for (int i = 0; i < items.size(); i++) uids.add(items.getJSONObject(i).getString("uid"));
        return uids;
    }

    /** The first feed of the involved list (the one the involved screen loads) that is not in before. */
    private JSONObject awaitNewInvolved(Set<String> before) throws Exception {
        // Up to 1000 rounds of 20 ms idle plus 20 ms sleep, roughly 40 s, before failing with "not
        // posted".
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            JSONArray items = StandInServer.call("feeds/involved", token).getJSONArray("items");
            for (int j = 0; j < items.size(); j++) {
                if (!before.contains(items.getJSONObject(j).getString("uid"))) return items.getJSONObject(j);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not posted");
    }

    @Test
    public void graphicPostUploadsItsTwoImages() throws Exception {
        // The seeded avatar PNG is the photo content; its byte length is the yardstick for each
        // uploaded copy.
        byte[] png = download(backend.url() + "files/u1001/1-avatar.png");
        Set<String> before = involvedUids();
        PublishGraphicActivity activity = Robolectric.buildActivity(PublishGraphicActivity.class).setup().get();
        // Both files are written to the cache dir and passed to the screen as album results, a
        // then b.
        for (String name : new String[]{"a.png", "b.png"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(png);
            }
            // The album screen's answer (request code 1001).
            activity.onActivityResult(1001, Activity.RESULT_OK,
                    new Intent().putExtra(LocalAlbumActivity.EXTRA_IMAGE_URL, photo.getPath()));
        }
        ((EditText) activity.findViewById(R.id.publish_graphic_edit)).setText("two pictures");
        // Publishing finishes the screen at once; the upload and post go on in the background and
        // are awaited on the server.
        activity.findViewById(R.id.comm_toolbar_right_btn).performClick();
        assertTrue(activity.isFinishing());

        JSONObject posted = awaitNewInvolved(before);
        assertEquals("two pictures", posted.getString("content"));
        JSONArray photos = posted.getJSONArray("photo");
        assertEquals(2, photos.size());
        // Each uploaded copy must match the source size, since both files hold the same PNG bytes.
        for (int i = 0; i < 2; i++) {
            assertEquals(png.length, download(photos.getJSONObject(i).getString("u")).length);
        }
    }

    @Test
    public void failedUploadRetriesThenFailsAndPublishingAgainPostsIt() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        byte[] png = download(backend.url() + "files/u1001/1-avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png);
        }
        // The photo is packed by path and then deleted, so the upload cannot read it and the task
        // fails; the same feed object is kept to publish again.
        LocalFeedBrief feed = LocalFeedBrief.create(null);
        feed.pack("two tries", null, 0, null, Collections.singletonList(photo.getPath()));
        assertTrue(photo.delete());

        // uptimeMillis is the emulated clock that await moves forward, so the elapsed time
        // measures the scheduler's retry delays.
        long start = SystemClock.uptimeMillis();
        model.publishFeed(feed);
        await(feed, false, 30000);
        // Three attempts, 5 s apart, before the error is shown.
        assertTrue(SystemClock.uptimeMillis() - start >= 10000);
        // The error status carries the model's network-error text.
        assertEquals("网络异常，请检查网络", feed.getStatus().getMsg());
        // The failed feed stays in the publishing list, where it can be published again.
        assertTrue(model.getPublishingFeeds().contains(feed));

        // Restoring the same bytes at the same path lets the second publishFeed upload them.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png);
        }
        // Publishing the same LocalFeedBrief again keeps its uid, which is then fetched directly
        // by that uid.
        model.publishFeed(feed);
        await(feed, true, 20000);
        JSONObject posted = StandInServer.call("feed/" + feed.getUid(), token);
        assertEquals("two tries", posted.getString("content"));
        JSONArray photos = posted.getJSONArray("photo");
        assertEquals(1, photos.size());
        assertEquals(png.length, download(photos.getJSONObject(0).getString("u")).length);
        // Once the feed is posted, it leaves the publishing list.
        assertFalse(model.getPublishingFeeds().contains(feed));
    }

    @Test
    public void commentTaskPostsItsComment() throws Exception {
        // The first feed of the public list is taken as the comment's target.
        String feedId = StandInServer.call("feeds", token).getJSONArray("items").getJSONObject(0).getString("uid");
        LocalComment comment = LocalComment.create(feedId, "well said", null, 0);
        model.publishFeedComment(comment);
        await(comment, true, 20000);

        JSONArray comments = StandInServer.call("feed/" + feedId + "/comments", token).getJSONArray("items");
        // Every comment is scanned and matched on both uid and content, since the new comment's
        // position in the list is not asserted.
        boolean found = false;
        for (int i = 0; i < comments.size(); i++) {
            JSONObject c = comments.getJSONObject(i);
            found |= comment.getUid().equals(c.getString("uid")) && "well said".equals(c.getString("content"));
        }
        assertTrue(comments.toString(), found);
    }
}
