/*
 * Checks the edit flow of the user's own profile and the behaviour of another user's profile.
 * open() builds a ProfileActivity subclass with a UserBrief parceled under "user". edit() takes
 * the editor the profile started, builds it from that intent and lets the test act on it. It then
 * feeds the editor's result code and intent back to the profile through receiveResult. After each
 * edit, the test polls the server's copy of the user's own profile through UserModel until the
 * change shows.
 */
package com.zennora.mask.user;

import static com.zennora.mask.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.bean.UserBrief;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.setting.page.GenderActivity;
import com.zennora.mask.setting.page.TextEditActivity;
import com.zennora.mask.user.model.impl.UserModel;
import com.zennora.mask.user.page.ProfileActivity;
import com.zennora.mask.user.page.ProfileSelfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** Own profile: the nick editor and the gender picker reach the server; another user's profile edits nothing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        NetworkParams.initSession(null, null);
    }

    private static User serverProfile() {
        // Blocking read of the signed-in user's profile from the server, used inside the waitFor
        // polls.
        return new UserModel().requestSelfProfile().blockingFirst();
    }

    private static ProfileActivity open(Class<? extends ProfileActivity> page, UserBrief user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        // The cast to Parcelable selects the putExtra overload that parcels the brief.
        intent.putExtra("user", (Parcelable) user);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Runs the editor the profile started, then hands its result back to the profile. */
    private static void edit(ProfileActivity profile, Class<? extends Activity> editor, Consumer<Activity> user) {
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(editor, started).setup().get();
        user.accept(page);
        // Delivers the editor's result by hand; without this call the profile would never see the
        // edit.
        shadowOf(profile).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void nickAndGenderEditsReachTheServer() throws Exception {
        Sessions.login();
        ProfileActivity profile = open(ProfileSelfActivity.class, NetworkParams.getUser());

        profile.findViewById(R.id.item_nick_relative).performClick();
        edit(profile, TextEditActivity.class, text -> {
            ((EditText) text.findViewById(com.zennora.mask.setting.R.id.text_edit_input)).setText("小明");
            text.findViewById(com.zennora.mask.setting.R.id.setting_title_ok_text).performClick();
        });
        // Polled because the change reaches the server only after the result has been delivered to
        // the profile.
        waitFor(() -> "小明".equals(serverProfile().getNickname()));

        profile.findViewById(R.id.item_gender_relative).performClick();
        edit(profile, GenderActivity.class, gender -> {
            gender.findViewById(com.zennora.mask.setting.R.id.activity_gender_male_constraint).performClick();
            gender.findViewById(com.zennora.mask.setting.R.id.setting_title_ok_text).performClick();
        });
        // A gender of 1 follows from picking male in the editor.
        waitFor(() -> serverProfile().getGender() == 1);
        // Rechecks the nickname to show that the gender update left it unchanged.
        assertEquals("小明", serverProfile().getNickname());
    }

    @Test
    public void anotherUsersProfileOffersNoAvatarChange() throws Exception {
        Sessions.login();
        UserBrief other = new UserBrief();
        other.setUid("someone-else");
        ProfileActivity profile = open(ProfileActivity.class, other);

        // Records the latest dialog before the click, which may be null if none has been shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.item_avatar_relative).performClick();
        // assertSame shows that the click opened no new dialog.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
