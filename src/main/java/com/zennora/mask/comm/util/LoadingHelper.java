package com.zennora.mask.comm.util;

import android.app.Activity;

import com.zennora.mask.comm.widget.LoadingDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per activity: create returns the activity's dialog, hideLoading closes it.
 */
public class LoadingHelper {

    /**
     * Keyed by activity; the same dialog is reused across create calls until hideLoading removes
     * it.
     */
    private static final Map<Activity, LoadingDialog> DIALOGS = new WeakHashMap<>();

    public static LoadingDialog create(Activity activity, boolean cancelable) {
        LoadingDialog dialog = DIALOGS.get(activity);
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
            DIALOGS.put(activity, dialog);
        }
        // Applied on every call, so a reused dialog takes the latest cancelable setting.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void hideLoading(Activity activity) {
        // The entry is removed even when the dialog is not showing, so the next create builds a
        // fresh dialog.
        LoadingDialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
