/*
 * Wraps the application's named SharedPreferences files, with section picking the file and key the
 * entry, through typed getters and setters plus JSON-backed object storage. Every method first
 * checks the application instance: getters then return their default and setters do nothing.
 * Writes go through apply, which updates memory at once and persists in the background, except
 * putLong, which can commit synchronously. putObject and getObject layer JSONToBeanHandler over
 * putString and getString.
 */
package com.zennora.mask.comm.util;

import android.content.SharedPreferences;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.json.JSONFormatException;
import com.zennora.mask.comm.json.JSONToBeanHandler;

/**
 * 实现 SharedPreferences 操作
 */
public class PrefsManager {

    /**
     * Read again on each call, so a null instance at any moment short-circuits the caller.
     */
    private static BaseApplication getContext() {
        return BaseApplication.getInstance();
    }

    public static boolean getBoolean(String section, String key,
                                     boolean defaultValue) {
        if (getContext() == null)
            return defaultValue;

        SharedPreferences prefs = getContext().getAppSharedPreferences(section);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String section, String key, boolean val) {
        if (getContext() == null)
            return;
        SharedPreferences.Editor editor = getContext().getAppSharedPreferences(
                section).edit();
        editor.putBoolean(key, val);
        // apply returns before the disk write, but reads in this process see the new value at
        // once.
        editor.apply();
    }

    public static void putFloat(String section, String key, float val) {
        if (getContext() == null)
            return;

        SharedPreferences.Editor editor = getContext().getAppSharedPreferences(
                section).edit();
        editor.putFloat(key, val);
        editor.apply();
    }

    public static float getFloat(String section, String key,
                                 float defaultValue) {
        if (getContext() == null)
            return defaultValue;

        SharedPreferences prefs = getContext().getAppSharedPreferences(section);
        return prefs.getFloat(key, defaultValue);
    }

    public static void putInt(String section, String key, int val) {
        if (getContext() == null)
            return;
        SharedPreferences.Editor editor = getContext().getAppSharedPreferences(
                section).edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static int getInt(String section, String key, int defaultValue) {
        if (getContext() == null)
            return defaultValue;
        SharedPreferences prefs = getContext().getAppSharedPreferences(section);
        return prefs.getInt(key, defaultValue);
    }

    public static void putObject(String section, String key, Object object) {
        if (getContext() == null) return;
        String jsonBody;
        // A null object, or one that fails to serialize, is written as a null string, which
        // SharedPreferences treats as removing the key.
        if (object != null) {
            try {
                jsonBody = JSONToBeanHandler.toJsonString(object);
            } catch (JSONFormatException e) {
                e.printStackTrace();
                jsonBody = null;
            }
        } else {
            jsonBody = null;
        }

        putString(section, key, jsonBody);
    }

    public static <T> T getObject(String section, String key, Class<T> clazz) {
        if (getContext() == null) return null;

        // A missing key, a stored null and a parse failure all come back as null, so callers
        // cannot tell these cases apart.
        String jsonBody = getString(section, key, null);
        if (jsonBody == null) {
            return null;
        }

        try {
            return JSONToBeanHandler.fromJsonString(jsonBody, clazz);
        } catch (JSONFormatException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static void putString(String section, String key, String val) {
        if (getContext() == null)
            return;

        SharedPreferences.Editor editor = getContext().getAppSharedPreferences(
                section).edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putLong(String section, String key, long val,
                               boolean commit) {
        if (getContext() == null)
            return;
        SharedPreferences.Editor editor = getContext().getAppSharedPreferences(
                section).edit();
        editor.putLong(key, val);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here; apply defers the disk write.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getString(String section, String key,
                                   String defaultValue) {
        if (getContext() == null)
            return defaultValue;
        SharedPreferences prefs = getContext().getAppSharedPreferences(section);
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // and the same holds for the other typed getters.
        return prefs.getString(key, defaultValue);
    }

    public static long getLong(String section, String key, long defaultValue) {
        if (getContext() == null)
            return defaultValue;
        SharedPreferences prefs = getContext().getAppSharedPreferences(section);
        return prefs.getLong(key, defaultValue);
    }
}
