package com.zennora.mask.comm.badge;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.db.setting.Settings;

import io.reactivex.schedulers.Schedulers;

/**
 * The unread-message badge count, kept in the account settings.
 */
public class MessageBadgeHelper {

    /**
     * Resets the count to 0 on the io scheduler.
     */
    public static void clearBadgeRx() {
        Schedulers.io().scheduleDirect(() -> Settings.Account.putInt(
                BaseApplication.getInstance().getContentResolver(), Settings.Account.MESSAGE_BADGE, 0));
    }
}
