package com.zennora.mask.comm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zennora.mask.exolib.MediaHelper;

public class UriUtil {

    /**
     * android.resource://package/id for a resource of the app.
     */
    public static Uri resourceIdToUri(Context context, int resId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
    }

    /**
     * The url without the named query parameters (the same rule as the player's cache key).
     */
    public static String removeParams(String url, String[] names) {
        return MediaHelper.removeParams(url, names);
    }
}
