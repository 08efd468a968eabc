/*
 * Static getters and setters that save app state in two stores. Account values (login token, user
 * JSON, location JSON, activate count) go through Settings.Account on the application's
 * ContentResolver. The upgrade check, session timing, logging config, last home tab and scroll-tip
 * flag go through PrefsManager, under the SETTING or APP_SESSION group. Objects are turned into
 * JSON with JSONToBeanHandler, and parse failures are printed and swallowed. Each call reaches
 * BaseApplication.getInstance(), so none of these can run before the application instance exists.
 * No instance state is kept.
 */
package com.zennora.mask.comm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.analytics.WemeetAnalyticsConfigs;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.db.setting.Settings;
import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;
import com.zennora.mask.comm.location.WemeetLocation;

public class WemeetSetting {

    /**
     * Group name for the upgrade, home-tab and scroll-tip entries; each getter reads the same
     * group its setter writes, so changing one side alone loses the stored value.
     */
    public final static String SETTING = "setting";
    public final static String PUSH = "push";

    // event log
    public static final String APP_SESSION = "app_session";
    /**
     * FOREGROUND_DURATION and LOGGING_SETTING are keys inside the APP_SESSION group, not inside
     * SETTING.
     */
    public static final String FOREGROUND_DURATION = "foreground_duration";
    public static final String LOGGING_SETTING = "logging_setting";

    // upgrade check
    public static final String APP_UPGRADE_NEW_VERSION = "app_upgrade_new_version";
    public static final String APP_UPGRADE_LASTTIME = "app_upgrade_lasttime";
    public static final String HOME_LAST_TAB = "home_last_tab";
    //动画提醒提醒
    public static final String FEED_DETAIL_SCROLL_TIPS = "feed_detail_scroll_tips";


    /**
     * Stored under "login_token" in the account settings; getToken asks for null as the default
     * when nothing was saved.
     */
    public static void saveToken(String token) {
        Settings.Account.putString(BaseApplication.getInstance().getContentResolver(),
                "login_token", token);
    }

    public static String getToken() {
        return Settings.Account.getString(BaseApplication.getInstance().getContentResolver(),
                "login_token", null);
    }

    /**
     * A null user and a JSONFormatException both leave value null, so null is passed to putString
     * under "user_info".
     */
    public static void saveUser(User user) {

        AppLog.d("logmsg", "userUpdate");

        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        String value = null;

        try {
            if (null != user) {
                value = JSONToBeanHandler.toJsonString(user);
            }
        } catch (JSONFormatException e) {
            e.printStackTrace();
        }

        Settings.Account.putString(contentResolver, "user_info", value);
    }

    /**
     * Returns null in three cases: nothing stored, an empty string stored, or a string that fails
     * to parse back into User.
     */
    public static User getUser() {
        AppLog.d("logmsg", "getUser");

        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        User user = null;
        String value = Settings.Account.getString(contentResolver, "user_info",
                null);
        // TextUtils.isEmpty is true for both null and "", so either case skips parsing.
        if (TextUtils.isEmpty(value)) {
            return user;
        }

        try {
            user = JSONToBeanHandler.fromJsonString(value, User.class);
        } catch (JSONFormatException e) {
            e.printStackTrace();
        }
        return user;
    }


    /**
     * save last upgrade timestamp
     */
    public static void saveAppUpgradeLastTime(long time) {
        PrefsManager.putLong(SETTING, APP_UPGRADE_LASTTIME, time, true);
    }

    /**
     * get last upgrade timestamp
     */
    public static long getAppUpgradeLastTime() {
        // Defaults to 0 when no timestamp has been saved yet.
        return PrefsManager.getLong(SETTING, APP_UPGRADE_LASTTIME, 0);
    }

    public static void saveAppUpgradeNewVersion(int version) {
        PrefsManager.putInt(SETTING, APP_UPGRADE_NEW_VERSION, version);
    }

    /**
     * Falls back to the installed version code, so before any save the stored "new version" equals
     * the current one.
     */
    public static int getAppUpgradeNewVersion(Context ctx) {
        return PrefsManager.getInt(SETTING, APP_UPGRADE_NEW_VERSION,
                AppInfoUtils.getCurrentVersionCode(ctx));
    }

    /**
     * Same pattern as saveUser, under the "app_location" key: null input or a serialization error
     * passes null to putString.
     */
    public static void saveWemeetLocation(WemeetLocation wemeetLocation) {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        String value = null;

        try {
            if (null != wemeetLocation) {
                value = JSONToBeanHandler.toJsonString(wemeetLocation);
            }
        } catch (JSONFormatException e) {
            e.printStackTrace();
        }

        Settings.Account.putString(contentResolver, "app_location", value);

    }

    /**
     * Returns null when nothing or an empty string is stored, and when parsing into WemeetLocation
     * throws.
     */
    public static WemeetLocation getWemeetLocation() {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        String value = Settings.Account.getString(contentResolver, "app_location",
                null);

        WemeetLocation wemeetLocation = null;

        if (TextUtils.isEmpty(value)) {
            return wemeetLocation;
        }

        try {
            wemeetLocation = JSONToBeanHandler.fromJsonString(value, WemeetLocation.class);
        } catch (JSONFormatException e) {
            e.printStackTrace();
        }

        return wemeetLocation;
    }

    public static void saveAppActivateCount(int count) {
        Settings.Account.putInt(BaseApplication.getInstance().getContentResolver(),
                "app_activate_count", count);
    }

    /**
     * Defaults to 0 until saveAppActivateCount has stored a value.
     */
    public static int getAppActivateCount() {
        return Settings.Account.getInt(BaseApplication.getInstance().getContentResolver(),
                "app_activate_count", 0);
    }

    /**
     * save last running duration
     */
    public static void setForegroundDuration(long duration) {
        PrefsManager.putLong(APP_SESSION, FOREGROUND_DURATION, duration, true);
    }

    /**
     * get last running duration
     */
    public static long getForegroundDuration() {
        // Defaults to 0 when no duration has been saved.
        return PrefsManager.getLong(APP_SESSION, FOREGROUND_DURATION, 0);
    }

    public static WemeetAnalyticsConfigs getLoggingSetting() {
        // Reads back the object that setLoggingSetting stored under the same APP_SESSION group and
        // LOGGING_SETTING key.
        return PrefsManager.getObject(APP_SESSION, LOGGING_SETTING, WemeetAnalyticsConfigs.class);
    }

    public static void setLoggingSetting(WemeetAnalyticsConfigs configs) {
        PrefsManager.putObject(APP_SESSION, LOGGING_SETTING, configs);
    }

    public static void setHomeLastTab(int index){
        PrefsManager.putInt(SETTING, HOME_LAST_TAB, index);
    }
    public static int getHomeLastTab(){
        // Defaults to tab index 0 when none has been saved.
        return PrefsManager.getInt(SETTING, HOME_LAST_TAB, 0);
    }

    public static boolean getFeedDetailScrollTips() {
        // Returns true until setFeedDetailScrollTips(false) has been stored.
        return PrefsManager.getBoolean(SETTING, FEED_DETAIL_SCROLL_TIPS, true);
    }
    public static void setFeedDetailScrollTips(boolean isShow) {
        PrefsManager.putBoolean(SETTING, FEED_DETAIL_SCROLL_TIPS, isShow);
    }
}
