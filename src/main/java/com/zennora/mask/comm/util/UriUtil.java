package com.zennora.mask.comm.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class UriUtil {

    /**
     * android.resource://package/id for a resource of the app.
     */
    public static Uri resourceIdToUri(Context context, int resId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
    }

    /**
     * The url without the named query parameters; other parameters keep their order.
     */
    public static String removeParams(String url, String[] names) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getQuery() == null) {
            return url;
        }
        List<String> removed = Arrays.asList(names);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!removed.contains(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }
}
