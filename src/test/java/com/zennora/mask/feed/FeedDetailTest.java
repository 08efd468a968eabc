/*
 * Tests for FeedDetailActivity against the backend. commentedFeed and comments read the server
 * directly over HTTP. longPressComment opens a detail by feed id and long-presses one comment once
 * it is bound. position turns a data index into an adapter position, and clickDialogItem taps an
 * item in the latest dialog. The tests delete an own comment, report another's comment through a
 * reasons dialog, send a text comment and wait until the server has it, and open the player with a
 * double tap to seek. release() also puts the animator duration scale back to 1, undoing the 0
 * that the player test sets.
 */
package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.app.AppStart;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.feed.page.FeedDetailActivity;
import com.zennora.mask.feed.page.FeedPlayerActivity;
import com.zennora.mask.feed.page.adapter.FeedCommentsAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The feed detail: long-pressing a comment deletes one's own or reports another's; a sent text comment
 * is listed; a double tap on the feed opens the player, which seeks.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

    @After
    public void release() {
        FeedTestSupport.release();
        // ValueAnimator's duration scale is static, so it is reset after every test, not only
        // after the one that turns it off.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 1f));
    }

    /** The seed feed that has a comment, and that comment's uid, as the server lists them. */
    private static JSONObject commentedFeed(String server) throws Exception {
        // The server address is expected to end with a slash; the list sits under data.items.
        String body = new OkHttpClient().newCall(new Request.Builder().url(server + "v1/feeds").build()).execute().body().string();
        for (Object item : JSON.parseObject(body).getJSONObject("data").getJSONArray("items")) {
            JSONObject feed = (JSONObject) item;
            // The first feed with a positive comment_c count is used; if there is none, the test
            // fails with the error below.
            if (feed.getIntValue("comment_c") > 0) {
                return feed;
            }
        }
        throw new AssertionError("no commented feed");
    }

    private static String comments(String server, String feedId) throws Exception {
        // Returns the raw JSON text; callers only check with contains whether a uid appears
        // anywhere in it.
        return new OkHttpClient().newCall(new Request.Builder().url(server + "v1/feed/" + feedId + "/comments").build())
                .execute().body().string();
    }

    /** Opens the detail by feed id (as a link does) and long-presses the comment (few comments all go to the recent list). */
    private static FeedDetailActivity longPressComment(String feedId, String commentId) throws Exception {
        Intent intent = new Intent().putExtra("feedId", feedId);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        RecyclerView recent = detail.findViewById(R.id.collapse_frame_layout_footer);
        FeedCommentsAdapter adapter = (FeedCommentsAdapter) recent.getAdapter();
        // Waits both for the comment to be in the data and for its row to be bound, since the long
        // press needs the row's view.
        FeedTestSupport.waitFor(() -> position(adapter, commentId) >= 0
                && recent.findViewHolderForAdapterPosition(position(adapter, commentId)) != null);
        RecyclerView.ViewHolder row = recent.findViewHolderForAdapterPosition(position(adapter, commentId));
        View body = row.itemView.findViewById(R.id.comment_text);
        (body.getVisibility() == View.VISIBLE ? body : row.itemView.findViewById(R.id.comment_audio)).performLongClick();
        return detail;
    }

    /** The comment's row (layout position), -1 while not listed. */
    private static int position(FeedCommentsAdapter adapter, String commentId) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getComment().getUid().equals(commentId)) {
                // Data index plus header rows, e.g. one header and index 2 give position 3.
                return i + adapter.getHeaderLayoutCount();
            }
        }
        return -1;
    }

    private static void clickDialogItem(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's items are the children of the first view under its content frame; index
        // picks one of them.
        ViewGroup items = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) items.getChildAt(0);
        root.getChildAt(index).performClick();
    }

    @Test
    public void ownCommentIsDeleted() throws Exception {
        String server = FeedTestSupport.backend().url();
        String feedId = commentedFeed(server).getString("uid");
        FeedTestSupport.signIn("seed-cat");
        // The returned uid of the new comment is both the one to long-press and the one that must
        // disappear.
        String mine = FeedTestSupport.postComment(feedId, "删掉这条");
        FeedDetailActivity detail = longPressComment(feedId, mine);
        clickDialogItem(0); // delete

        FeedCommentsAdapter recent = (FeedCommentsAdapter) ((RecyclerView) detail.findViewById(R.id.collapse_frame_layout_footer)).getAdapter();
        // The row leaves the list asynchronously; the server check below confirms that the delete
        // reached the backend.
        FeedTestSupport.waitFor(() -> position(recent, mine) < 0);
        assertFalse(comments(server, feedId).contains(mine));
    }

    @Test
    public void anotherOnesCommentIsReported() throws Exception {
        String server = FeedTestSupport.backend().url();
        JSONObject feed = commentedFeed(server);
        FeedTestSupport.signIn("seed-cat");
        // The first hot comment of the commented feed, not one written by the signed-in account,
        // so the menu offers a report instead of a delete.
        longPressComment(feed.getString("uid"), feed.getJSONArray("hot_comments").getJSONObject(0).getString("uid"));
        Dialog first = ShadowDialog.getLatestDialog();
        clickDialogItem(0); // report
        FeedTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first); // the reasons, from reports?type=2
        // Chooses the first reason, which sends the report.
        clickDialogItem(0);

        FeedTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is compared with the app's report_success string.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.report_success),
                ShadowToast.getTextOfLatestToast());
    }

    /** Opens the detail by feed id and waits until the feed is shown in its header. */
    private static FeedDetailActivity openLoaded(String feedId) throws Exception {
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, new Intent().putExtra("feedId", feedId)).setup().get();
        // A non-empty nickname means the feed has been bound into the header, so later clicks act
        // on a loaded feed.
        FeedTestSupport.waitFor(() -> detail.findViewById(R.id.item_feed_nick) != null
                && ((TextView) detail.findViewById(R.id.item_feed_nick)).getText().length() > 0);
        return detail;
    }

    /** The comment being sent with this text, null while not listed. */
    private static LocalComment sent(FeedCommentsAdapter adapter, String text) {
        for (FeedCommentsAdapter.MultipleComment row : adapter.getData()) {
            Comment comment = row.getComment();
            // Only a LocalComment counts, which keeps server comments with the same text from
            // matching.
            if (comment instanceof LocalComment && text.equals(comment.getContent())) {
                return (LocalComment) comment;
            }
        }
        return null;
    }

    @Test
    public void sentTextCommentIsListed() throws Exception {
        String server = FeedTestSupport.backend().url();
        String feedId = commentedFeed(server).getString("uid");
        FeedTestSupport.signIn("seed-cat");
        FeedDetailActivity detail = openLoaded(feedId);
        detail.findViewById(R.id.comm_input_text).performClick(); // to text input
        ((EditText) detail.findViewById(R.id.comm_input_edit)).setText("说得真好");
        detail.findViewById(R.id.comm_input_send).performClick();

        RecyclerView recent = detail.findViewById(R.id.collapse_frame_layout_footer);
        FeedCommentsAdapter adapter = (FeedCommentsAdapter) recent.getAdapter();
        // Waits for the comment to be listed and its send to have finished, so its uid is known.
        FeedTestSupport.waitFor(() -> sent(adapter, "说得真好") != null && sent(adapter, "说得真好").getStatus().isFinished());
        String uid = sent(adapter, "说得真好").getUid();
        FeedTestSupport.waitFor(() -> recent.findViewHolderForAdapterPosition(position(adapter, uid)) != null);
        TextView shown = recent.findViewHolderForAdapterPosition(position(adapter, uid)).itemView.findViewById(R.id.comment_text);
        assertEquals("说得真好", shown.getText().toString());
        // The server's comment list must contain the new uid.
        assertTrue(comments(server, feedId).contains(uid));
    }

    /** Runs the main looper and the emulated clock (the player's threads go by it) until the condition holds. */
    private static void playUntil(Callable<Boolean> condition) throws Exception {
        // A real-time limit of 20 s, checked on each loop, so a stuck player fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the emulated clock and runs the main looper, while the sleep gives the
            // player's threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** A tap on the seek bar where it stands for the given position. */
    private static void tapSeekBar(SeekBar bar, int position) {
        // x = left padding + track width × position / max; for example a width of 1000, paddings
        // of 20 and 20, and a max of 5000 put position 2500 at 20 + 960 × 0.5 = 500.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * position / (float) bar.getMax();
        // Down and up share one time and place, so the bar sees a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void playerSeeksThePlayingAudio() throws Exception {
        AppStart.decodesMp3();
        // host: animations off, as a device can set them (the detail's float player turns endlessly)
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        FeedTestSupport.backend();
        String feedId = FeedTestSupport.get("feeds").getJSONArray("items").getJSONObject(0).getString("uid"); // 5 s of audio

        FeedDetailActivity detail = openLoaded(feedId);
        View header = detail.findViewById(R.id.feed_detail_header_feed);
        // The two clicks are treated as a double tap, which starts the player screen checked
        // below.
        header.performClick();
        header.performClick(); // a double tap
        Intent opened = shadowOf(detail).getNextStartedActivity();
        FeedPlayerActivity player = Robolectric.buildActivity(FeedPlayerActivity.class, opened).setup().get();
        SeekBar bar = player.findViewById(R.id.feed_player_progress);
        shadowOf(Looper.getMainLooper()).idle(); // the screen connects to the player service (in process)
        player.findViewById(R.id.feed_player_play).performClick();
        // Plays until at least 1500, so stepping back has a visible effect.
        playUntil(() -> bar.getProgress() >= 1500);

        player.findViewById(R.id.feed_player_pre).performClick(); // back 5 s: to the start
        // Waits until the progress is back below 1000.
        playUntil(() -> bar.getProgress() < 1000);
        long tapped = SystemClock.uptimeMillis();
        tapSeekBar(bar, 2500);
        playUntil(() -> bar.getProgress() >= 2500);
        // Playing from below 1000 up to 2500 would take longer than one second of uptime, so
        // getting there within a second means the tap made the bar jump.
        assertTrue(SystemClock.uptimeMillis() - tapped < 1000); // a jump, not play
    }
}
