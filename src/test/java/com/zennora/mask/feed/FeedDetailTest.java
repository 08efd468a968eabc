package com.zennora.mask.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.feed.page.FeedDetailActivity;
import com.zennora.mask.feed.page.adapter.FeedCommentsAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The feed detail: long-pressing a comment deletes one's own or reports another's. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

    @After
    public void release() {
        FeedTestSupport.release();
    }

    /** The seed feed that has a comment, and that comment's uid, as the server lists them. */
    private static JSONObject commentedFeed(String server) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(server + "v1/feeds").build()).execute().body().string();
        for (Object item : JSON.parseObject(body).getJSONObject("data").getJSONArray("items")) {
            JSONObject feed = (JSONObject) item;
            if (feed.getIntValue("comment_c") > 0) {
                return feed;
            }
        }
        throw new AssertionError("no commented feed");
    }

    private static String comments(String server, String feedId) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server + "v1/feed/" + feedId + "/comments").build())
                .execute().body().string();
    }

    /** Opens the detail by feed id (as a link does) and long-presses the comment (few comments all go to the recent list). */
    private static FeedDetailActivity longPressComment(String feedId, String commentId) throws Exception {
        Intent intent = new Intent().putExtra("feedId", feedId);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        RecyclerView recent = detail.findViewById(R.id.collapse_frame_layout_footer);
        FeedCommentsAdapter adapter = (FeedCommentsAdapter) recent.getAdapter();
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
                return i + adapter.getHeaderLayoutCount();
            }
        }
        return -1;
    }

    private static void clickDialogItem(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) items.getChildAt(0);
        root.getChildAt(index).performClick();
    }

    @Test
    public void ownCommentIsDeleted() throws Exception {
        String server = FeedTestSupport.backend().url();
        String feedId = commentedFeed(server).getString("uid");
        FeedTestSupport.signIn("seed-cat");
        String mine = FeedTestSupport.postComment(feedId, "删掉这条");
        FeedDetailActivity detail = longPressComment(feedId, mine);
        clickDialogItem(0); // delete

        FeedCommentsAdapter recent = (FeedCommentsAdapter) ((RecyclerView) detail.findViewById(R.id.collapse_frame_layout_footer)).getAdapter();
        FeedTestSupport.waitFor(() -> position(recent, mine) < 0);
        assertFalse(comments(server, feedId).contains(mine));
    }

    @Test
    public void anotherOnesCommentIsReported() throws Exception {
        String server = FeedTestSupport.backend().url();
        JSONObject feed = commentedFeed(server);
        FeedTestSupport.signIn("seed-cat");
        longPressComment(feed.getString("uid"), feed.getJSONArray("hot_comments").getJSONObject(0).getString("uid"));
        Dialog first = ShadowDialog.getLatestDialog();
        clickDialogItem(0); // report
        FeedTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != first); // the reasons, from reports?type=2
        clickDialogItem(0);

        FeedTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.report_success),
                ShadowToast.getTextOfLatestToast());
    }
}
