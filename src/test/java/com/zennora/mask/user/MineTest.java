/*
 * Tests MineFragment hosted in a bare AppCompatActivity. showMine adds the fragment synchronously
 * and marks it visible to the user, and each test then reads the fragment's views or clicks rows
 * and checks the next started activity. Signed-in tests call Sessions.login() first, while the
 * logged-out tests rely on tearDown having cleared the session. The version and cache tests poll
 * with waitFor because their results arrive after the click returns.
 */
package com.zennora.mask.user;

import static com.zennora.mask.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.MediaUtil;
import com.zennora.mask.setting.page.AboutActivity;
import com.zennora.mask.setting.page.FeedBackActivity;
import com.zennora.mask.user.page.AccountActivity;
import com.zennora.mask.user.page.MineFragment;
import com.zennora.mask.user.page.ProfileSelfActivity;
import com.zennora.mask.user.page.login.LoginActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Mine tab: the signed-in user's summary, its rows' screens, login for a logged-out row, the version check, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.get();
    }

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    private static MineFragment showMine(AppCompatActivity host) {
        MineFragment mine = new MineFragment();
        // commitNow runs the transaction immediately, so the fragment's view can be read as soon
        // as showMine returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        // Setting the user-visible hint to true mirrors the tab being selected.
        mine.setUserVisibleHint(true);
        return mine;
    }

    @Test
    public void signedInMineShowsTheUsersSummary() throws Exception {
        Sessions.login();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = showMine(host).getView();

        assertEquals(View.VISIBLE, view.findViewById(R.id.mine_caves_relative).getVisibility());
        TextView caves = view.findViewById(R.id.mine_caves_content_text);
        // The expected text is the brief format string with both of its counts set to 0.
        assertEquals(host.getString(R.string.user_profile_topics_brief, 0, 0), caves.getText().toString());
    }

    @Test
    public void signedInRowsOpenTheirScreens() throws Exception {
        Sessions.login();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = showMine(host).getView();
        // Each row pairs a clickable view id with the activity that click must start.
        Object[][] rows = {
                {R.id.mine_banner_about_image, AboutActivity.class},
                {R.id.mine_banner_feed_image, FeedBackActivity.class},
                {R.id.mine_item_profile_relative, ProfileSelfActivity.class},
                {R.id.mine_item_security_relative, AccountActivity.class}};
        for (Object[] row : rows) {
            view.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // Setting up the target from the row's intent checks that each screen starts with what
            // the row sent.
            Robolectric.buildActivity((Class<? extends Activity>) row[1], started).setup();
        }
    }

    @Test
    public void loggedOutProfileRowOpensLogin() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = showMine(host).getView();

        // With no session, the summary row is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.mine_caves_relative).getVisibility());
        view.findViewById(R.id.mine_item_profile_relative).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckFinishesAndFreesItsRow() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View row = showMine(host).getView().findViewById(R.id.mine_item_version_relative);

        row.performClick();
        // The row is disabled right after the click while the check runs, and the test polls until
        // it is enabled again.
        assertFalse(row.isEnabled());
        waitFor(row::isEnabled);
    }

    @Test
    public void confirmedClearCacheEmptiesTheCache() throws Exception {
        // A 4096-byte file in the audio cache gives clearing something to remove; the final size
        // check expects 0.
        File cached = new File(MediaUtil.getAudioCacheDir(), "a.mp3");
        FileUtils.writeByteArrayToFile(cached, new byte[4096]);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = showMine(host).getView();

        view.findViewById(R.id.mine_item_clear_cache_relative).performClick();
        // Lets the confirm dialog's fragment transaction run so the dialog can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("confirm dialog");
        confirm.getView().findViewById(com.zennora.mask.comm.R.id.confirm_dialog_right_tv).performClick();

        // Clearing completes after the click returns, so the test polls until the file is gone.
        waitFor(() -> !cached.exists());
        assertEquals(0, MediaUtil.getCacheSize());
    }
}
