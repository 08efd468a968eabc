/*
 * Checks that account values written through Settings.Account and the WemeetSetting helpers come
 * back unchanged under Robolectric. The first test calls the resolver-based Settings.Account
 * methods directly. The second goes through WemeetSetting's static calls for the token, user and
 * location, then stores nulls and checks that both reads return null.
 */
package com.zennora.mask.comm.db.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import com.amap.api.location.AMapLocation;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.location.WemeetLocation;
import com.zennora.mask.comm.util.WemeetSetting;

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
        // A key that was never written returns the default passed in, here "none".
        assertEquals("none", Settings.Account.getString(resolver, Settings.Account.LOGIN_TOKEN, "none"));

        Settings.Account.putString(resolver, Settings.Account.LOGIN_TOKEN, "first");
        // A second put for the same key replaces the first value, so the read below sees "second".
        Settings.Account.putString(resolver, Settings.Account.LOGIN_TOKEN, "second");
        // Ints use the same table and are read back with getInt, with 0 as the default if the row
        // were missing.
        Settings.Account.putInt(resolver, Settings.Account.APP_ACTIVATE_COUNT, 5);

        assertEquals("second", Settings.Account.getString(resolver, Settings.Account.LOGIN_TOKEN, null));
        assertEquals(5, Settings.Account.getInt(resolver, Settings.Account.APP_ACTIVATE_COUNT, 0));
    }

    @Test
    public void sessionAndLocationRoundTripThroughWemeetSetting() {
        // Only uid, nickname and step are set, and only those three are compared after the round
        // trip.
        User user = new User();
        user.setUid("u1001");
        user.setNickname("nick");
        user.setStep(2);
        // A fix from the "gps" provider with exact binary fractions, so the coordinates can be
        // compared with a delta of 0.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);

        WemeetSetting.saveToken("token-1");
        WemeetSetting.saveUser(user);
        WemeetSetting.saveWemeetLocation(WemeetLocation.createLocation(fix));

        assertEquals("token-1", WemeetSetting.getToken());
        User saved = WemeetSetting.getUser();
        assertEquals("u1001", saved.getUid());
        assertEquals("nick", saved.getNickname());
        assertEquals(2, saved.getStep());
        WemeetLocation location = WemeetSetting.getWemeetLocation();
        // A delta of 0 requires exact equality, so storage must not round the coordinates.
        assertEquals(31.25, location.getLatitude(), 0);
        assertEquals(121.5, location.getLongitude(), 0);

        // Logging out stores nulls, which clear the session.
        WemeetSetting.saveUser(null);
        WemeetSetting.saveToken(null);
        assertNull(WemeetSetting.getToken());
        assertNull(WemeetSetting.getUser());
    }
}
