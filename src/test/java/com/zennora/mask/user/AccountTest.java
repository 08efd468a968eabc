/*
 * Tests the account page's logout confirmation while a session is signed in. The first test clicks
 * logout and idles the main looper so the confirm dialog fragment is attached. It then presses the
 * dialog's right button and waits for the page to finish before checking the token and user in
 * NetworkParams and WemeetSetting and the last broadcast. The second test recreates the activity
 * while the dialog is showing and expects no "confirm dialog" fragment afterwards. tearDown clears
 * the static session so later tests start logged out.
 */
package com.zennora.mask.user;

import static com.zennora.mask.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.receiver.LoginReceiver;
import com.zennora.mask.comm.util.WemeetSetting;
import com.zennora.mask.user.page.AccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Account: logout, confirmed, ends the session on the server and in the app and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    @Test
    public void confirmedLogoutClearsTheSession() throws Exception {
        Sessions.login();
        Application app = RuntimeEnvironment.getApplication();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();

        account.findViewById(R.id.item_logout_relative).performClick();
        // The dialog is added through a fragment transaction, so the looper must run before
        // findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("confirm dialog");
        // confirm_dialog_right_tv belongs to the comm module's R, hence the qualified name; it is
        // the button this test treats as confirm.
        confirm.getView().findViewById(com.zennora.mask.comm.R.id.confirm_dialog_right_tv).performClick();

        // Polls until the page finishes, because logout completes after the click's call has
        // returned.
        waitFor(() -> account.isFinishing());
        assertNull(NetworkParams.getToken());
        assertNull(WemeetSetting.getToken());
        assertNull(WemeetSetting.getUser());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so any earlier ones, such as from login, do
        // not affect the result.
        assertEquals(LoginReceiver.ACTION_LOGOUT_SUCCESS, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aConfirmShowingWhenTheScreenIsRecreatedIsNotBroughtBackEmpty() throws Exception {
        Sessions.login();
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        account.get().findViewById(R.id.item_logout_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() runs the full destroy-and-restore cycle while the dialog is still showing.
        account.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(account.get().getSupportFragmentManager().findFragmentByTag("confirm dialog"));
    }
}
