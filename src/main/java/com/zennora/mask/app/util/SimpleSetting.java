/*
 * Persists one boolean flag under the loaded_data key of the setting preferences group through
 * PrefsManager; reads return false until it has been written.
 */
package com.zennora.mask.app.util;

import com.zennora.mask.comm.util.PrefsManager;

public class SimpleSetting {
    public static final String SETTING = "setting";
    public static final String LOADED_DATA = "loaded_data";

    public static boolean isLoadedData() {
        return PrefsManager.getBoolean(SETTING, LOADED_DATA, false);
    }

    public static void setLoadedData(boolean loaded) {
        PrefsManager.putBoolean(SETTING, LOADED_DATA, loaded);
    }


}
