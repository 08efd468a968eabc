/*
 * Fills in the profile completion page that a first login starts, submits it, and reads the
 * profile back from the server through UserModel. The stored profile must hold the typed nickname,
 * an avatar and step 1. tearDown clears the static session.
 */
package com.zennora.mask.user;

import static com.zennora.mask.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.user.model.impl.UserModel;
import com.zennora.mask.user.page.ActivityProfileComplete;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A first login's profile completion, with the WiFi avatar it shows, completes the profile on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCompleteTest {

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    @Test
    public void submittedProfileIsComplete() throws Exception {
        Sessions.login();
        // Relies on Sessions.login() having started the completion page as the next activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityProfileComplete.class.getName(), started.getComponent().getClassName());
        ActivityProfileComplete page = Robolectric.buildActivity(ActivityProfileComplete.class, started).setup().get();

        ((EditText) page.findViewById(R.id.profile_complete_nick_input_text)).setText("新来的");
        page.findViewById(R.id.profile_complete_submit_button).performClick();

        // Polls until the page finishes, so the server read below runs only after the submission.
        waitFor(() -> page.isFinishing());
        // blockingFirst waits for the first profile the request emits.
        User self = new UserModel().requestSelfProfile().blockingFirst();
        assertEquals("新来的", self.getNickname());
        assertNotNull(self.getAvatar());
        // Step 1 is the value this test expects once the profile is complete.
        assertEquals(1, self.getStep());
    }
}
