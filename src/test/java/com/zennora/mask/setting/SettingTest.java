/*
 * Exercises three settings screens on their own with Robolectric. Each test builds one activity,
 * clicks its views and then reads back the clipboard, the next started intent or the activity's
 * result. No server or session is involved, so the tests share nothing beyond the application.
 */
package com.zennora.mask.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zennora.mask.setting.page.FeedBackActivity;
import com.zennora.mask.setting.page.GenderActivity;
import com.zennora.mask.setting.page.TextEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting screens: feedback copies the WeChat id and opens WeChat; gender cancel keeps the old value; the editor keeps its length. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void feedbackCopiesTheIdAndOpensWeChat() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // One click is expected to do two things, both checked below: put the id on the clipboard
        // and start another activity.
        feedback.findViewById(R.id.feedback_open_weixin_text).performClick();

        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        // Compares against the string resource, so the test keeps passing if the id text changes.
        assertEquals(feedback.getString(R.string.setting_feedback_weixin_id),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Only the package of the started component is checked, not its activity class.
        assertEquals("com.tencent.mm", shadowOf(feedback).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void genderCancelReturnsNoChange() {
        // Starts with gender 2, so picking male afterwards would be a visible change if cancel
        // passed it on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenderActivity.class).putExtra("gender", 2);
        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class, intent).setup().get();
        gender.findViewById(R.id.activity_gender_male_constraint).performClick();
        gender.findViewById(R.id.setting_title_cancel_image).performClick();

        // RESULT_CANCELED shows that the male pick made before cancelling is not reported back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gender).getResultCode());
    }

    @Test
    public void textEditorKeepsTheGivenLength() {
        // A len of 4 caps the input; with six digits typed, the expected result is the first four,
        // "1234".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditActivity.class).putExtra("len", 4);
        TextEditActivity edit = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.text_edit_input)).setText("123456");
        edit.findViewById(R.id.setting_title_ok_text).performClick();

        assertEquals("1234", shadowOf(edit).getResultIntent().getStringExtra("content"));
    }
}
