/*
 * Opens the user profile page through ARouter by route path, passing the user as the "user"
 * Parcelable extra.
 */
package com.zennora.mask.comm.util;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.bean.UserBrief;

/**
 * Opens pages that several modules lead to.
 */
public class ActivityUtils {

    public static void startUserProfile(Activity activity, UserBrief user) {
        // The receiving page must be routed at this path and read the user under the same key.
        ARouter.getInstance().build("/user/page/profile_activity").withParcelable("user", user).navigation(activity);
    }
}
