/*
 * Creates the SQLite file that holds account settings as name/value rows, with name unique so each
 * key keeps one row. When the file is first created, the table is built and then filled from three
 * entries of the older "setting" shared preferences, so values saved before the database existed
 * carry over.
 */
package com.zennora.mask.comm.db.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingDBHelper extends SQLiteOpenHelper {

    /**
     * Kept so initFromPrefs can open the shared preferences while onCreate runs.
     */
    private Context context;

    public SettingDBHelper(Context context) {
        super(context, SettingMetaData.DATABASE_NAME, null, SettingMetaData.DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSQL = "CREATE TABLE IF NOT EXISTS " + SettingMetaData.ACCOUNT_TABLE_NAME +
                "(" + SettingMetaData.ACCOUNT_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SettingMetaData.ACCOUNT_COLUMN_NAME + " TEXT UNIQUE ON CONFLICT REPLACE," +
                SettingMetaData.ACCOUNT_COLUMN_VALUE + " TEXT);";
        db.execSQL(createSQL);
        // Uses the db handle passed to onCreate, so the copy happens once per fresh database file,
        // inside the same creation step as the table.
        initFromPrefs(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Copies values kept in the "setting" shared preferences into the new account table.
    private void initFromPrefs(SQLiteDatabase db) {
        final SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String oldLoginToken = prefs.getString("login_token", null);
        // A missing preference adds no row, so later reads of that key fall back to the caller's
        // default.
        if (oldLoginToken != null) {
            db.execSQL("REPLACE INTO " + SettingMetaData.ACCOUNT_TABLE_NAME + "(" + SettingMetaData.ACCOUNT_COLUMN_NAME + ", " + SettingMetaData.ACCOUNT_COLUMN_VALUE + ") VALUES(?,?);",
                    new Object[]{Settings.Account.LOGIN_TOKEN, oldLoginToken});
        }
        String oldUserInfo = prefs.getString("user_info", null);
        if (oldUserInfo != null) {
            db.execSQL("REPLACE INTO " + SettingMetaData.ACCOUNT_TABLE_NAME + "(" + SettingMetaData.ACCOUNT_COLUMN_NAME + ", " + SettingMetaData.ACCOUNT_COLUMN_VALUE + ") VALUES(?,?);",
                    new Object[]{Settings.Account.USER_INFO, oldUserInfo});
        }
        String oldAppLocation = prefs.getString("app_location", null);
        if (oldAppLocation != null) {
            db.execSQL("REPLACE INTO " + SettingMetaData.ACCOUNT_TABLE_NAME + "(" + SettingMetaData.ACCOUNT_COLUMN_NAME + ", " + SettingMetaData.ACCOUNT_COLUMN_VALUE + ") VALUES(?,?);",
                    new Object[]{Settings.Account.APP_LOCATION, oldAppLocation});
        }
    }
}
