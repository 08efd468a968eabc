/*
 * Holds process-wide request state in static fields: session token and user, location, network
 * type and a cached JSON logging header. From these and device info it builds the User-Agent
 * string. Login code calls updateSession, and initSession sets the same fields without switching
 * the analytics user. observeSession watches the account settings provider. After a one-second
 * quiet period it reloads token and user from WemeetSetting and posts UpdateSession on the RxBus
 * when the session identity changed. Location and network type feed only the User-Agent, so they
 * must be set before it is built to appear there.
 */
package com.zennora.mask.comm.network;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.analytics.WemeetAnalyticsHelper;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.busbean.UpdateSession;
import com.zennora.mask.comm.db.setting.Settings;
import com.zennora.mask.comm.location.WemeetLocation;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.AppInfoUtils;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.DivenUtil;
import com.zennora.mask.comm.util.WemeetSetting;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 每次请求都需要的一些全局参数
 *
 */

public class NetworkParams {
    public static final String TAG = "mask_logger";
    public static final String NW_NONE = "none";
    public static final String NW_WIFI = "wifi";
    public static final String NW_4G = "4g";
    public static final String NW_3G = "4g";// 就不另外搞一个 3G
    public static final String NW_2G = "2g";
    /**
     * Stored as strings because they are only appended to the User-Agent; "0.0" stays until
     * setLocationParams or loadSession supplies a location.
     */
    private static String latitude = "0.0";
    private static String longitude = "0.0";
    private static String nwType = NW_NONE;
    private static String loggerHeader;
    private static User curUser;
    private static String tokenValue;
    /**
     * The pending delayed reload from observeSession; each provider change replaces it, so only
     * the last one in a burst runs.
     */
    private static Disposable updateDisposable;

    /**
     * Format is "mask/android <versionName>: key=value, key=value"; a pair whose value is null or
     * empty is left out along with its separator.
     */
    public static String getUserAgent() {
        BaseApplication app = BaseApplication.getInstance();
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;

        sb.append("mask/android ");
        sb.append(AppInfoUtils.getCurrentVersionName(app));
        sb.append(": ");

        // isFirst stays true until a value is actually appended, so the first present pair has no
        // leading ", ". Example: with an empty channel and udid "u1", the text reads "...:
        // udid=u1, sv=...".
        isFirst = (!appendUserAgent(sb, "c", AppInfoUtils.getChannelByMeta(app), isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "udid", DivenUtil.getDeviceId22(app), isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "sv", Build.VERSION.RELEASE, isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "cb", AppInfoUtils.getPhoneType(), isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "lat", latitude, isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "lon", longitude, isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "androidid", AppInfoUtils.getAndroidId(app), isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "imei", AppInfoUtils.getIMEI(app), isFirst)) && isFirst;
        isFirst = (!appendUserAgent(sb, "mac", AppInfoUtils.getMacAddress(app), isFirst)) && isFirst;
        // The return value is ignored because no pair follows.
        appendUserAgent(sb, "nw", nwType, isFirst);
        return sb.toString();
    }

    private static boolean appendUserAgent(StringBuilder builder, String key, String value, boolean isFirst) {
        if (!TextUtils.isEmpty(value)) {
            if (!isFirst) {
                builder.append(", ");
            }
            builder.append(key);
            builder.append("=");
            // A comma would split a pair, so ASCII and fullwidth commas both become "_"; a model
            // "A,B" is sent as "A_B".
            String safeValue = value.replace(",", "_");
            safeValue = safeValue.replace("\uff0c", "_");
            builder.append(safeValue);
            return true;
        } else {
            return false;
        }
    }

    public static String getLoggingHeader() {
        // Built on the first call and reused; later changes to the device values are not
        // reflected.
        if (loggerHeader == null) {
            BaseApplication app = BaseApplication.getInstance();
            JSONObject header = new JSONObject();

            JSONObject os = new JSONObject();
            os.put("name", "android");
            os.put("version", Build.VERSION.RELEASE);
            header.put("os", os);

            JSONObject client = new JSONObject();

            client.put("name", "wemeet");
            client.put("version", AppInfoUtils.getCurrentVersionName(app));
            header.put("client", client);

            header.put("android_id", AppInfoUtils.getAndroidId(app));
            header.put("imei", AppInfoUtils.getIMEI(app));
            header.put("mac", AppInfoUtils.getMacAddress(app));
            header.put("udid", DivenUtil.getDeviceId22(app));
            header.put("channel", AppInfoUtils.getChannelByMeta(app));
            header.put("model", AppInfoUtils.getPhoneType());

            loggerHeader = header.toJSONString();
        }
        return loggerHeader;
    }

    /**
     * Null when no user is in memory, for example after a 401 response cleared the session.
     */
    public static String getUserId() {
        if (curUser == null) {
            return null;
        } else {
            return curUser.getUid();
        }
    }

    public static String getToken() {
        return tokenValue;
    }

    public static User getUser() {
        return curUser;
    }

    /**
     * <p> 如果只是用户资料更新(没有登录状态变更) 可以用此方法
     *
     * @param user 更新后的用户
     */
    public static void userUpdate(User user) {
        // The token is left as it is; analytics is switched to the uid of the given user.
        curUser = user;
        WemeetAnalyticsHelper.switchUser(NetworkParams.getUserId());
    }

    /**
     * <p> 登录操作后, 立即调用此方法
     *
     * @param token token
     * @param user 用户
     */
    public static void updateSession(String token, User user) {
        // Passing nulls clears the session, which HttpResultFunc does on a 401.
        tokenValue = token;
        curUser = user;
        // 切换统计用户
        WemeetAnalyticsHelper.switchUser(NetworkParams.getUserId());
    }

    /**
     * 重新加载 session 数据,
     * 如果数据变化的话, 发出事件
     */
    private static void loadSession() {
        // A stored location is applied whether or not the session changed.
        WemeetLocation location = WemeetSetting.getWemeetLocation();
        if (location != null) {
            setLocationParams(location.getLatitude(), location.getLongitude());
        }
        String dbToken = WemeetSetting.getToken();
        User dbUser = WemeetSetting.getUser();
        // A token mismatch marks a change. With both users present, only a uid mismatch matters;
        // otherwise a null and a non-null user count as a change. Same token with uids "1" and "2"
        // is a change; null tokens with both users null is not.
        boolean changed = true;
        if (TextUtils.equals(dbToken, tokenValue)) {
            changed = false;
        }
        if (dbUser != null && curUser != null) {
            if (!TextUtils.equals(dbUser.getUid(), curUser.getUid())) {
                changed = true;
            }
        } else {
            if (dbUser != curUser) {
                changed = true;
            }
        }
        // The memory session and analytics user are always refreshed from storage; only the event
        // depends on the change.
        updateSession(dbToken, dbUser);
        if (changed) {
            // 发出通知给各个界面
            RxBus.getDefault().post(new UpdateSession());
        }
    }

    /**
     * 监听 content provider 变化, 延迟 1 秒后刷新数据
     */
    public static void observeSession() {
        ContentResolver contentResolver = BaseApplication.getInstance().getContentResolver();
        ContentObserver accountObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                AppLog.d("logmsg", "onChange:" + selfChange + "," + uri.toString());

                // Disposing cancels the earlier reload if it has not run yet, so three changes
                // within a second give one loadSession, one second after the last.
                if (updateDisposable != null) {
                    updateDisposable.dispose();
                }
                // loadSession runs on an RxJava io thread, not on the thread that delivered
                // onChange.
                updateDisposable = Schedulers.io()
                        .scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                loadSession();
                            }
                        }, 1L, TimeUnit.SECONDS);
            }
        };
        Settings.Account.registerObserver(contentResolver, accountObserver);
    }

    /**
     * 只设置内存中的 session, 不切换统计用户
     */
    public static void initSession(String token, User user) {
        // Unlike updateSession, this does not switch the analytics user.
        tokenValue = token;
        curUser = user;
    }

    /**
     * 设置位置
     */
    public static void setLocationParams(double lat, double lng) {
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);
    }

    /**
     * 设置网络类型
     */
    public static void setNetWorkType(String nwType) {
        NetworkParams.nwType = nwType;
    }

}
