/*
 * Drives the app's entry points under a custom Robolectric runner: the launcher intent through the
 * splash screen to the home screen, deep links through CommInvokerActivity, and the red point on
 * the Messages tab. Each test starts from AppStart.prepareDevice, and AppStart.settle is called
 * after every step that posts work and before its result is checked. The content checks compare
 * the screen with items fetched over HTTP by first from the backend named in the mask.server
 * system property. shows then searches the visible view tree for that text.
 */
package com.zennora.mask.app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.CommonTabLayout;
import com.zennora.mask.app.AppStart;
import com.zennora.mask.StandInServer;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.app.R;
import com.zennora.mask.comm.busbean.TabNewMsg;
import com.zennora.mask.comm.rxbus.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(AppStart.Host.class)
public class MainActivityTest {
    /**
     * Replaced before every test by prepareDevice, so no test sees another's application object.
     */
    private Application app;

    @Before
    public void prepareDevice() throws Exception {
        app = AppStart.prepareDevice();
    }

    @Test
    public void launcherLeadsToHomeWithFourTabsShowingTheStandInsContent() throws Exception {
        // The launcher intent must name TransitionActivity; the rest of the test follows the
        // intent the splash screen fires.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TransitionActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the splash screen's own start logic has been
        // queued before settle lets it run.
        TransitionActivity splash = Robolectric.buildActivity(TransitionActivity.class, launch).setup().get();
        AppStart.settle();
        // After settling, the splash screen must have asked for MainActivity and be finishing, so
        // Back cannot return to it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash screen's intent, so it gets whatever extras the
        // splash screen put in.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppStart.settle();
        CommonTabLayout tabs = home.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount());
        // Tab indexes count from 0, so index 2 is the third tab, which must carry the Messages
        // title.
        assertEquals(app.getString(R.string.message), tabs.getTitleView(2).getText().toString());
        View decor = home.getWindow().getDecorView();
        // Polls until the feed list holds at least one card. The list is looked up through the
        // whole window with the feed module's resource id, and it may not exist yet on the first
        // passes, hence the null checks.
        StandInServer.waitFor(() -> {
            RecyclerView cards = decor.findViewById(com.zennora.mask.feed.R.id.feeds_recycler);
            return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0;
        });
        ((ViewGroup) tabs).getChildAt(1).performClick();
        AppStart.settle();
        // The name of the first item the backend lists under v1/topics must appear in some visible
        // TextView.
        assertTrue("the Caves tab shows the stand-in's caves", shows(home.getWindow().getDecorView(), first("topics").getString("name")));
    }

    @Test
    public void deepLinkOpensItsScreen() throws Exception {
        // The uid of the newest feed's author is used, so the link points at a user the backend
        // knows.
        String userId = first("feeds").getJSONObject("user").getString("uid");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mask://link.app-service.example/user?uid=" + userId));
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        // The package manager must route the mask scheme on this host to CommInvokerActivity, as
        // the manifest declares.
        assertEquals(CommInvokerActivity.class.getName(), handler.activityInfo.name);

        CommInvokerActivity invoker = Robolectric.buildActivity(CommInvokerActivity.class, link).setup().get();
        Intent opened = shadowOf(invoker).getNextStartedActivity();
        // The invoker forwards the uid query parameter as the user_id extra of the profile screen,
        // then finishes itself.
        assertEquals("com.zennora.mask.feed.page.UserProfileFeedsActivity", opened.getComponent().getClassName());
        assertEquals(userId, opened.getStringExtra("user_id"));
        assertTrue(invoker.isFinishing());

        // a notice's link may leave out the scheme and host
        assertTrue(BaseApplication.getInstance().innerOpenScheme(invoker, Uri.parse("/user?uid=" + userId)));
        // The path-only link must reach the same screen as the full link opened above.
        assertEquals(opened.getComponent(), shadowOf(invoker).getNextStartedActivity().getComponent());
    }

    @Test
    public void linkNamingNoScreenOpensHomeAndLeavesNoBlankScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mask://link.app-service.example/nowhere"));
        CommInvokerActivity invoker = Robolectric.buildActivity(CommInvokerActivity.class, link).setup().get();
        // A path that matches no screen falls back to MainActivity, and the invoker still
        // finishes, so no empty screen is left behind.
        assertEquals(MainActivity.class.getName(), shadowOf(invoker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(invoker.isFinishing());
    }

    @Test
    public void newMessageShowsAndKeepsTheMessagesRedPoint() throws Exception {
        // Built without an intent, so this home screen starts with no extras.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonTabLayout tabs = home.findViewById(R.id.main_tab);
        // The point for index 2 (Messages) is hidden before any event arrives.
        assertEquals(View.GONE, tabs.getMsgView(2).getVisibility());
        // Posts a new-message event for the Messages tab with a count of 3; settle delivers it to
        // the home screen's subscriber.
        RxBus.getDefault().post(new TabNewMsg(TabNewMsg.Tab.MESSAGE, 3));
        AppStart.settle();
        assertEquals(View.VISIBLE, tabs.getMsgView(2).getVisibility());

        // The next start of the home screen shows it again, until the Messages tab is opened.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        CommonTabLayout againTabs = again.findViewById(R.id.main_tab);
        assertEquals(View.VISIBLE, againTabs.getMsgView(2).getVisibility());
        // Only the Messages point is kept across starts; the tab at index 1 stays hidden.
        assertEquals(View.GONE, againTabs.getMsgView(1).getVisibility());
        ((ViewGroup) againTabs).getChildAt(2).performClick();
        AppStart.settle();
        assertEquals(View.GONE, againTabs.getMsgView(2).getVisibility());
    }

    /** The first item the stand-in backend lists under path (its newest feed, its first cave). */
    private static JSONObject first(String path) throws Exception {
        Request list = new Request.Builder().url(System.getProperty("mask.server") + "v1/" + path + "?offset=0&limit=1").build();
        String body = new OkHttpClient().newCall(list).execute().body().string();
        // Reads the envelope's data.items array and returns its first object; an empty list leaves
        // nothing to return.
        return JSON.parseObject(body).getJSONObject("data").getJSONArray("items").getJSONObject(0);
    }

    /**
     * Depth-first search for an exact text match. A view that is not VISIBLE cuts off its whole
     * subtree, so text under a hidden or gone parent does not count.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
