/*
 * Static helpers through which callers read and write account settings by key, going through the
 * content resolver to the provider's account URI rather than to the database. Puts insert a
 * name/value pair, which the table's unique name turns into an overwrite. Gets select the row
 * whose name equals the key and fall back to the default when there is none. For example,
 * putString(r, "login_token", "a") then putString(r, "login_token", "b") leaves one row, and
 * getString returns "b".
 */
package com.zennora.mask.comm.db.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

public class Settings {

    public static class Account {

        public static final String LOGIN_TOKEN = "login_token";
        public static final String USER_INFO = "user_info";
        public static final String MESSAGE_BADGE = "message_badge";
        public static final String APP_LOCATION = "app_location";
        public static final String APP_ACTIVATE_COUNT = "app_activate_count";

        /**
         * notifyForDescendants is false, so only changes notified on exactly the table URI reach
         * the observer, as the provider's insert does.
         */
        public static void registerObserver(ContentResolver resolver, ContentObserver observer) {
            resolver.registerContentObserver(Uri.parse(ContentResolver.SCHEME_CONTENT
                    + "://" + SettingMetaData.AUTHORITY + "/" + SettingMetaData.ACCOUNT_TABLE_NAME), false, observer);
        }

        public static void putString(ContentResolver resolver, String key, String value) {
            // Any exception thrown by the insert is caught and dropped, so the call returns
            // normally whether or not the row was written.
            try {
                Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT
                        + "://" + SettingMetaData.AUTHORITY + "/" + SettingMetaData.ACCOUNT_TABLE_NAME);
                ContentValues values = new ContentValues();
                values.put(SettingMetaData.ACCOUNT_COLUMN_NAME, key);
                values.put(SettingMetaData.ACCOUNT_COLUMN_VALUE, value);
                resolver.insert(uri, values);
            } catch (Exception ignored) {
            }
        }

        public static String getString(ContentResolver resolver, String key, String defaultValue) {
            Cursor cursor = resolver.query(Uri.parse(ContentResolver.SCHEME_CONTENT
                            + "://" + SettingMetaData.AUTHORITY + "/" + SettingMetaData.ACCOUNT_TABLE_NAME),
                    null, SettingMetaData.ACCOUNT_COLUMN_NAME + "== ?", new String[]{key}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Index 2 is the value column because a null projection returns _id, name, value
                // in table order; a stored null value comes back as null, not the default.
                defaultValue = cursor.getString(2);
            }
            if (cursor != null) {
                cursor.close();
            }
            return defaultValue;
        }

        public static void putInt(ContentResolver resolver, String key, int value) {
            try {
                Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT
                        + "://" + SettingMetaData.AUTHORITY + "/" + SettingMetaData.ACCOUNT_TABLE_NAME);
                ContentValues values = new ContentValues();
                values.put(SettingMetaData.ACCOUNT_COLUMN_NAME, key);
                // The value column has TEXT affinity, so the int is stored as text and getInt
                // reads it back through SQLite's conversion.
                values.put(SettingMetaData.ACCOUNT_COLUMN_VALUE, value);
                resolver.insert(uri, values);
            } catch (Exception ignored) {
            }
        }

        public static int getInt(ContentResolver resolver, String key, int defaultValue) {
            Cursor cursor = resolver.query(Uri.parse(ContentResolver.SCHEME_CONTENT
                            + "://" + SettingMetaData.AUTHORITY + "/" + SettingMetaData.ACCOUNT_TABLE_NAME),
                    null, SettingMetaData.ACCOUNT_COLUMN_NAME + "== ?", new String[]{key}, null);
            if (cursor != null && cursor.moveToFirst()) {
                defaultValue = cursor.getInt(2);
            }
            if (cursor != null) {
                cursor.close();
            }
            return defaultValue;
        }
    }
}
