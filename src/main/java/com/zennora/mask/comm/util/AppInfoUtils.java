/*
 * Reads facts about the installed app and the device from the package manager, system settings and
 * system services. Every lookup that can fail returns an empty string or 0 instead of throwing, so
 * callers can put the results straight into a user agent. Only the device id is cached, in a
 * static field.
 */
package com.zennora.mask.comm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * App and device facts: version, channel (manifest meta-data "CHANNEL"), ids for the user agent.
 */
public class AppInfoUtils {

    /**
     * The manifest meta-data key under which the build's channel name is stored.
     */
    public static final String META_CHANNEL = "CHANNEL";

    private static String imei;

    public static String getChannelByMeta(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // String.valueOf is used because meta-data may hold a number rather than a string;
            // missing meta-data or a missing key gives "".
            Object channel = meta == null ? null : meta.get(META_CHANNEL);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns null when this app's package is not found; callers map that null to 0 or "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getCurrentVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static boolean isApkDebugable(Context context) {
        // Tests the debuggable flag of the installed application rather than any build constant.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Phone model.
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Reads the device id once READ_PHONE_STATE is granted; without it the id stays empty.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void initIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without READ_PHONE_STATE; the catch turns that
            // and any other failure into null.
            imei = manager == null ? null : manager.getDeviceId();
        } catch (Exception e) {
            imei = null;
        }
    }

    public static String getIMEI(Context context) {
        // A null cache means the id was not read yet or the read failed, so each call retries
        // until a value is obtained, for example after the permission is granted.
        if (imei == null) {
            initIMEI(context);
        }
        return imei == null ? "" : imei;
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Both the manager and its connection info are checked for null before the MAC is
            // read; any failure ends in "".
            String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
