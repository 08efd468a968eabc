/*
 * Builds a media cache key by removing the "sign" and "t" query parameters from a URL, so URLs
 * that differ only in those values give the same key. The array overload calls the single-key
 * overload once for each key, in order. The single-key overload searches the string again after
 * each removal until no match is left.
 */
package com.zennora.mask.exolib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHelper {
    private static final String TAG = "ljj_" + MediaHelper.class.getSimpleName();

    /**
     * Keys are removed in order, for example "a?sign=x&t=5&id=2" becomes "a?t=5&id=2" and then
     * "a?id=2".
     */
    public static String getMediaCacheKey(String url) {
        //过滤掉 sign、t
        String finalKey = MediaHelper.removeParams(url, new String[]{
                "sign",
                "t",
        });
        return finalKey;
    }

    public static String removeParams(String url, String key) {
        while (true) {
            // The pattern captures the separator, which is a "?" or a run of "&", and the value up
            // to the next "&", "|" or "!". After a "?", the "?" is kept, and the character after
            // the value is also dropped unless the value ends the string or is followed by "!". A
            // single "&" is dropped with its value. A run of two or more "&" stops the loop and
            // leaves the URL as it is.
            Pattern pattern = Pattern.compile("(\\?|&+)" + key + "=([^&|!]*)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                if ("?".equals(matcher.group(1))) {
                    if (url.length() == matcher.end()
                            || "!".equals(url.substring(matcher.end(), matcher.end() + 1))) {
                        url = url.substring(0, matcher.start() + 1) + url.substring(matcher.end());
                    } else {
                        url = url.substring(0, matcher.start() + 1) + url.substring(matcher.end() + 1);
                    }
                } else if ("&".equals(matcher.group(1))) {
                    url = url.substring(0, matcher.start()) + url.substring(matcher.end());
                } else {
                    return url;
                }
            } else {
                return url;
            }
        }
    }

    public static String removeParams(String url, String[] keys) {
        if (keys.length == 0) {
            return url;
        }
        for (int i = 0; i < keys.length; i++) {
            url = MediaHelper.removeParams(url, keys[i]);
        }
        return url;
    }
}
