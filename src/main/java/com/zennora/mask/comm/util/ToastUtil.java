/*
 * Shows short toasts through one static method that returns quietly for a null context or a null
 * or empty message.
 */
package com.zennora.mask.comm.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Short toast; an empty message shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
