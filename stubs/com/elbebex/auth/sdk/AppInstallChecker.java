// Stand-in for the login SDK (com.elbebex.auth.sdk.AppInstallChecker): whether an app is installed, and the device and
// install ids the sign-in page asks for (Android id; a random id kept per install).
package com.elbebex.auth.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

public class AppInstallChecker {

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getInstallId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wk_sdk_install", Context.MODE_PRIVATE);
        String id = sp.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
