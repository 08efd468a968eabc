/*
 * Reads and writes one integer, the push create index, in the "push" preferences.
 */
package com.zennora.mask.push.util;

import com.zennora.mask.comm.util.PrefsManager;

public class PushSetting {

    public static final String SETTING = "push";
    public static final String PUSH_CREATE_INDEX = "push_create_index";


    public static int getPushCreateIndex() {
        // Returns 0 until a value has been stored.
        return PrefsManager.getInt(SETTING, PUSH_CREATE_INDEX, 0);
    }

    public static void setPushCreateIndex(int createIndex) {
        PrefsManager.putInt(SETTING, PUSH_CREATE_INDEX, createIndex);
    }
}
