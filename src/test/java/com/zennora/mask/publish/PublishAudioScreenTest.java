/*
 * Drives the audio publish screens end to end under Robolectric. Each test signs in as a seeded
 * user through StandInServer and opens a screen by its ARouter route. It records a little over
 * five seconds from the FakeMicrophone and publishes the clip. It then polls the user's involved
 * list for a uid that was absent before the test, and downloads that post's audio to check it. One
 * test publishes straight from the audio screen; the other goes through the record screen and a
 * confirm screen with a caption.
 */
package com.zennora.mask.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.StandInServer;
import com.zennora.mask.app.AppStart;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.publish.page.PublishAudioActivity;
import com.zennora.mask.publish.page.PublishAudioConfirmActivity;
import com.zennora.mask.publish.page.PublishAudioRecordActivity;
import com.zennora.mp3recorderlib.FakeMicrophone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Audio posts recorded from the microphone on the publish screens, opened by their routes. */
@RunWith(RobolectricTestRunner.class)
public class PublishAudioScreenTest {
    /**
     * A separate OkHttpClient, used only to download the published audio by its URL.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * The signed-in user's token, reused for the involved-list queries so they list this user's
     * posts.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        StandInServer.get();
        // Signs in with the seeded code and passes the returned token and user to NetworkParams,
        // so the screens' requests carry this session.
        JSONObject login = StandInServer.call("user/wifi/login", null, "code", "seed-ann");
        token = login.getString("token");
        NetworkParams.initSession(token, login.getObject("user", User.class));
        // The user allows recording; the player service answers the confirm screen's bind.
        AppStart.prepareDevice();
        FakeMicrophone.install();
        // Animations off (as the device setting does): the recording light pulses forever, and the
        // host's Choreographer runs each next frame at once, so idling the main looper would not end.
        ValueAnimator.setDurationScale(0);
    }

    /**
     * Navigates the route from a throwaway host activity and asserts that the started intent
     * targets the expected class. It then builds that class from the exact intent, so any routed
     * extras arrive as the app would send them.
     */
    private static <T extends Activity> T open(String route, Class<T> type) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ARouter.getInstance().build(route).navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper (its clock kept with real time) until the condition holds. */
    private static void await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The condition is checked before each step, so one that already holds returns without
        // idling. Otherwise the method fails with "timed out" once timeoutMs of real time has
        // passed.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * A snapshot of the uids already on the involved list, taken before publishing so the new post
     * can be told apart from older ones.
     */
    private Set<String> involved() throws Exception {
        Set<String> uids = new HashSet<>();
        JSONArray items = StandInServer.call("feeds/involved", token).getJSONArray("items");
        for (int i = 0; i < items.size(); i++) uids.add(items.getJSONObject(i).getString("uid"));
        return uids;
    }

    /** The first involved feed not in before, once there is one. */
    private JSONObject posted(Set<String> before) throws Exception {
        // Returns null while no new uid has appeared, which await treats as not yet done.
        JSONArray items = StandInServer.call("feeds/involved", token).getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (!before.contains(items.getJSONObject(i).getString("uid"))) return items.getJSONObject(i);
        }
        return null;
    }

    /**
     * Clicks record and waits up to 3 s for the screen to report recording. It then keeps the
     * looper running for 5.5 s of real time, bounded at 7 s, so the clip is longer than five
     * seconds. Stopping is left to the caller.
     */
    private void recordFiveSeconds(Activity activity, Callable<Boolean> recording) throws Exception {
        activity.findViewById(R.id.publish_audio_record).performClick();
        await(recording, 3000);
        long start = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - start > 5500, 7000);
    }

    private void assertPlayableMp3(String url) throws Exception {
        // The 80000-byte floor is 5 s × 128000 bit/s ÷ 8. The second check builds 12 bits from the
        // first byte and the high nibble of the second byte, then drops the lowest bit. The
        // remaining 11 bits must all be set, which is the MPEG audio frame sync, so the file must
        // start directly with a frame.
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            byte[] mp3 = response.body().bytes();
            assertTrue("5 s at 128 kbps", mp3.length > 80000);
            assertEquals(0xFFE, (((mp3[0] & 0xFF) << 4) | ((mp3[1] & 0xFF) >> 4)) & 0xFFE);
        }
    }

    @Test
    public void recordedClipIsPublishedFromTheAudioScreen() throws Exception {
        // Taken before the screen opens, so the post made by this test is the only uid not in
        // before.
        Set<String> before = involved();
        PublishAudioActivity activity = open("/publish/audio", PublishAudioActivity.class);
        recordFiveSeconds(activity, activity::isRecording);
        // A second click on the same button stops recording.
        activity.findViewById(R.id.publish_audio_record).performClick();
        await(() -> !activity.isRecording(), 3000);
        // The toolbar's right button publishes, and the screen finishing marks the hand-off; the
        // post itself is then awaited on the server for up to 20 s.
        activity.findViewById(R.id.comm_toolbar_right_btn).performClick();
        await(activity::isFinishing, 5000);

        // A one-element array lets the lambda pass the found feed out of await.
        JSONObject[] feed = new JSONObject[1];
        await(() -> (feed[0] = posted(before)) != null, 20000);
        assertPlayableMp3(feed[0].getJSONObject("audio").getString("u"));
    }

    @Test
    public void recordedClipIsConfirmedThenPublished() throws Exception {
        Set<String> before = involved();
        PublishAudioRecordActivity record = open("/publish/audio/record", PublishAudioRecordActivity.class);
        recordFiveSeconds(record, record::isRecording);
        // Next: the recording is written to a file, then the confirm screen opens with it.
        record.findViewById(R.id.comm_toolbar_right_btn).performClick();
        // getNextStartedActivity hands out each started intent once, so polling stops at the first
        // start, which must be the confirm screen.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(record).getNextStartedActivity()) != null, 10000);
        assertEquals(PublishAudioConfirmActivity.class.getName(), next[0].getComponent().getClassName());
        // Built from the captured intent so it receives the recording; if it did not finish right
        // after setup, it accepted that intent.
        PublishAudioConfirmActivity confirm = Robolectric.buildActivity(PublishAudioConfirmActivity.class, next[0])
                .setup().get();
        assertFalse(confirm.isFinishing());

        ((EditText) confirm.findViewById(R.id.publish_confirm_edit)).setText("my voice");
        // Publishing from the confirm screen finishes it at once, and the record screen beneath it
        // must finish within 3 s.
        confirm.findViewById(R.id.comm_toolbar_right_btn).performClick();
        assertTrue(confirm.isFinishing());
        await(record::isFinishing, 3000);

        JSONObject[] feed = new JSONObject[1];
        await(() -> (feed[0] = posted(before)) != null, 20000);
        // The caption typed on the confirm screen becomes the post's content.
        assertEquals("my voice", feed[0].getString("content"));
        assertPlayableMp3(feed[0].getJSONObject("audio").getString("u"));
    }
}
