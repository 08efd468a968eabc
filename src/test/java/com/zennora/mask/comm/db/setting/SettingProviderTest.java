package com.zennora.mask.comm.db.setting;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account settings go through the manifest's SettingProvider and its SQLite table. */
@RunWith(RobolectricTestRunner.class)
public class SettingProviderTest {

    @Test
    public void accountValuesAreUpsertedAndReadBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("none", Settings.Account.getString(resolver, Settings.Account.LOGIN_TOKEN, "none"));

        Settings.Account.putString(resolver, Settings.Account.LOGIN_TOKEN, "first");
        Settings.Account.putString(resolver, Settings.Account.LOGIN_TOKEN, "second");
        Settings.Account.putInt(resolver, Settings.Account.APP_ACTIVATE_COUNT, 5);

        assertEquals("second", Settings.Account.getString(resolver, Settings.Account.LOGIN_TOKEN, null));
        assertEquals(5, Settings.Account.getInt(resolver, Settings.Account.APP_ACTIVATE_COUNT, 0));
    }
}
