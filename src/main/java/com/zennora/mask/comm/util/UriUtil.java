package com.zennora.mask.comm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UriUtil {

    /**
     * android.resource://package/id for a resource of the app.
     */
    public static Uri resourceIdToUri(Context context, int resId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
    }
}
