/*
 * Builds and normalizes deep links that use the app's mask scheme on one fixed host. The builder
 * methods join scheme, host, a path and, for all but the pulse link, one query parameter whose
 * value is appended as given. uriLocalCheck completes a link lacking a scheme or host so it parses
 * into the same full form.
 */
package com.zennora.mask.comm.config;

import android.net.Uri;
import android.text.TextUtils;

public class SchemeMapping {

    public static final String SCHEME = "mask";
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String HOST = "link.app-service.example";

    public static final String FEED_PATH = "/feed";
    public static final String FEED_Q_ID = "uid";
    public static final String FEED_DETAIL = "/html/feeds";

    public static final String USER_PATH = "/user";
    public static final String USER_Q_ID = "uid";
    public static final String USER_DETAIL = "/userDetail";
    public static final String USER_ID = "user_id";

    public static final String CHANNEL_PATH = "/chat";
    public static final String CHANNEL_Q_CHANNEL_ID = "uid";

    public static final String PULSES_PATH = "/notify";

    public static final String RECENTCHANNEL = "/message";
    public static final String SETTING = "/settings";
    public static final String ANECDOTE = "/followings-activity";

    public static final String QUERY_MESSAGE_UID = "message_uid";
    public static final String QUERY_MESSAGE_TYPE = "message_type";
    public static final String QUERY_FEED_UID = "feed_uid";
    public static final String QUERY_USER_UID = "user_uid";
    public static final String QUERY_RECEIVER_UID = "receiver_uid";
    public static final String QUERY_THREAD_TYPE = "thread_type";
    public static final String QUERY_FROM = "from";

    public static String assembleFeedUri(String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append(SCHEME).append("://").append(HOST).append(FEED_PATH).append("?").append(FEED_Q_ID).append("=").append(uid);

        return builder.toString();
    }

    /**
     * Uses the same query key as the feed link, but with the /user path.
     */
    public static String assembleUserUri(String id) {
        StringBuilder builder = new StringBuilder();
        builder.append(SCHEME).append("://").append(HOST).append(USER_PATH).append("?").append(USER_Q_ID).append("=").append(id);

        return builder.toString();
    }

    public static String assemblePrivateMessageUri(String channelId) {
        StringBuilder builder = new StringBuilder();
        builder.append(SCHEME).append("://").append(HOST).append(CHANNEL_PATH).append("?").append(CHANNEL_Q_CHANNEL_ID).append("=").append(channelId);

        return builder.toString();
    }

    public static String assemblePulseUri(){
        StringBuilder builder = new StringBuilder();
        builder.append(SCHEME).append("://").append(HOST).append(PULSES_PATH);
        return builder.toString();
    }

    public static Uri uriLocalCheck(Uri uri) {
        String uriString = uri.toString();
        boolean shouldRebuildUri = false;

        if(TextUtils.isEmpty(uri.getScheme())) {
            uriString = SCHEME + "://" + uriString;
            shouldRebuildUri = true;
        }

        if(TextUtils.isEmpty(uri.getHost())) {
            StringBuilder uriStringBuilder = new StringBuilder(uriString);
            // This is the position just after "://"; HOST is followed by a slash only when the
            // path does not already start with one, so "/feed" becomes HOST + "/feed" with a
            // single slash.
            int indexPort = uriStringBuilder.indexOf("://") + 3;
            uriStringBuilder.insert(indexPort, uriString.startsWith("/", indexPort) ? HOST : HOST + "/");
            uriString = uriStringBuilder.toString();
            shouldRebuildUri = true;
        }

        if(shouldRebuildUri) {
            return Uri.parse(uriString);
        }else {
            return uri;
        }
    }

    /**
     * Same shape as assembleUserUri, but with the /userDetail path and the user_id key.
     */
    public static String encoderUserDetail(String uid){
        StringBuilder builder = new StringBuilder();
        builder.append(SCHEME).append("://").append(HOST).append(USER_DETAIL).append("?").append(USER_ID).append("=").append(uid);
        return builder.toString();
    }
}
