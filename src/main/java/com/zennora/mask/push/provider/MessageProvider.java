/*
 * Exposes stored push messages to other components as a ContentProvider backed by PushDbModel.
 * Only one URI, AUTHORITY plus MESSAGE_TABLE_NAME, is recognised; query passes its arguments
 * straight through to the model, and delete treats selectionArgs as a list of numeric ids. insert,
 * update and getType do nothing, and the model is built lazily on first use rather than in
 * onCreate.
 */
package com.zennora.mask.push.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.config.PushProviderConfig;
import com.zennora.mask.push.model.PushDbModel;
import com.zennora.mask.push.model.impl.PushDbModelImpl;

public class MessageProvider extends ContentProvider {

    private static final String TAG = "ljj_" + MessageProvider.class.getSimpleName();

    private static final int URI_CODE = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private PushDbModel pushDbModel;

    static {
        // Any other URI matches NO_MATCH, so delete returns 0 and query returns null.
        MATCHER.addURI(PushProviderConfig.AUTHORITY, PushProviderConfig.MESSAGE_TABLE_NAME, URI_CODE);
    }


    /**
     * Lazy creation keeps database setup out of onCreate; the null check is not synchronized.
     */
    private PushDbModel getPushDbModel() {
        if (pushDbModel == null) {
            pushDbModel = new PushDbModelImpl();
        }
        return pushDbModel;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        AppLog.i(TAG, "delete: " + uri.toString());
        int result = 0;
        // selection is ignored here; only selectionArgs matter. For example selectionArgs
        // {"3","7"} becomes ids [3, 7] and deletes both rows.
        int match = MATCHER.match(uri);
        switch (match) {
            case URI_CODE:
                if (selectionArgs != null && selectionArgs.length != 0) {
                    Long[] ids = new Long[selectionArgs.length];
                    for (int i = 0; i < selectionArgs.length; i++) {
                        // A non-numeric argument throws NumberFormatException and nothing is
                        // deleted.
                        ids[i] = Long.parseLong(selectionArgs[i]);
                    }
                    getPushDbModel().delete(ids);
                    // Returns 1 whatever number of ids was passed or removed, so {"3","7"} still
                    // reports 1.
                    result = 1;
                }
                break;
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        AppLog.i(TAG, "query: " + uri.toString());
        Cursor cursor = null;
        int match = MATCHER.match(uri);
        switch (match) {
            case URI_CODE:
                cursor = getPushDbModel().query(projection, selection, selectionArgs, sortOrder);
                break;
        }
        return cursor;
    }
}
