/*
 * Builds the parameter object for a Wi-Fi login SDK, taking the app's label and package name from
 * PackageManager. It returns null when the app's own package cannot be looked up.
 */
package com.zennora.mask.user.utils

import android.content.Context
import android.content.pm.PackageManager

import com.elbebex.auth.openapi.WkSDKParams

object WiFiUtil {

    fun getWiFiParams(context: Context): WkSDKParams? {
        val packageName = context.packageName
        var appName: String?
        val packageManager: PackageManager
        try {
            packageManager = context.packageManager
            val appInfo = packageManager.getApplicationInfo(packageName, 0)
            // getApplicationLabel yields a CharSequence, so it is turned into a String for
            // mAppName.
            appName = packageManager.getApplicationLabel(appInfo)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // Callers must handle this null result and skip the SDK login.
            return null
        }
        val wkSDKParams = WkSDKParams("login")
        wkSDKParams.apply {
            mAppId = "YOUR_APP_ID"
            mAppName = appName
            mScope = "BASE"
            mPackageName = packageName
            mAppIcon =
                "https://cdn.example/mask/static/logo.png?sign=YOUR_SIGN&t=8f4fbee7"
        }
        return wkSDKParams
    }

}
