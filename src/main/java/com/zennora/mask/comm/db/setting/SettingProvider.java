/*
 * Serves the account table to other components through the content resolver. onCreate opens one
 * writable database via SettingDBHelper and keeps it for the provider's lifetime. Query and insert
 * act on it only when the URI matches the single registered path, the authority plus "account". A
 * successful insert notifies observers of that table URI, which is the URI
 * Settings.Account.registerObserver listens on.
 */
package com.zennora.mask.comm.db.setting;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zennora.mask.comm.util.AppLog;

public class SettingProvider extends ContentProvider {

    private static final int ACCOUNT = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(SettingMetaData.AUTHORITY, SettingMetaData.ACCOUNT_TABLE_NAME, ACCOUNT);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        SettingDBHelper dbHelper = new SettingDBHelper(getContext());
        // Opening here runs SettingDBHelper.onCreate on first use, so the table and the preference
        // copy exist before any query.
        db = dbHelper.getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int type = MATCHER.match(uri);
        if (type == ACCOUNT) {
            return db.query(SettingMetaData.ACCOUNT_TABLE_NAME, projection, selection, selectionArgs,
                    null, null, sortOrder, null);
        }
        // Any other URI yields a null cursor, which the Settings getters treat as no value.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int type = MATCHER.match(uri);
        if (type == ACCOUNT) {
            // Because name is unique with REPLACE, this acts as an upsert: writing an existing key
            // swaps its row; id is -1 if the insert fails.
            long id = db.insert(SettingMetaData.ACCOUNT_TABLE_NAME, null, values);
            AppLog.d("logmsg", "insert:" + id);
            if (id >= 0) {
                // The notified URI is the table URI, not one with the new id, so observers
                // registered on that exact URI without descendants still fire.
                Uri rowUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
                        + SettingMetaData.AUTHORITY + "/" + SettingMetaData.ACCOUNT_TABLE_NAME);
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(rowUri, null);
                }
                return rowUri;
            }
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
