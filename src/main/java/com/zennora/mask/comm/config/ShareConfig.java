/*
 * Application ids for three external share services, plus the OAuth redirect URL and the requested
 * scope for one of them.
 */
package com.zennora.mask.comm.config;

public class ShareConfig {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WEIBO_REDIRECT_URL="https://api.app-backend.example/v1/oauth/callback/weibo";
    public static final String WEIBO_SCOPE="ALL";
}
