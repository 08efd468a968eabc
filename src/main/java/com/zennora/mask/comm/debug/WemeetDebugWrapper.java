/*
 * Loads an optional debug implementation by reflection and forwards each call to it when present.
 * Without one, getApiMode falls back to Constants.getApiMode and the other two calls do nothing,
 * so callers can use the wrapper unconditionally.
 */
package com.zennora.mask.comm.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zennora.mask.comm.config.Constants;

public class WemeetDebugWrapper implements IWemeetDebug {

    private static final String BUNDLE_DEBUG = "bundle.debug";
    /**
     * Stays null when the meta-data entry is absent or loading fails; every method checks it
     * before delegating.
     */
    private IWemeetDebug impl;

    // Instantiates the optional debug implementation whose class name is given in the manifest meta-data.
    public WemeetDebugWrapper(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                Object value = info.metaData.get(BUNDLE_DEBUG);
                if (value != null) {
                    // The meta-data value must be a String naming a class with a public
                    // no-argument constructor that implements IWemeetDebug; otherwise the cast or
                    // instantiation throws and the catch leaves impl null.
                    Class cls = Class.forName((String) value);
                    Object instance = cls.newInstance();
                    impl = (IWemeetDebug) instance;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getApiMode() {
        if (impl == null) {
            return Constants.getApiMode();
        }
        return impl.getApiMode();
    }

    @Override
    public void onAppEnter() {
        if (impl == null)
            return;
        impl.onAppEnter();
    }

    @Override
    public void startDebugActivity(Activity activity) {
        if (impl == null)
            return;
        impl.startDebugActivity(activity);
    }
}
