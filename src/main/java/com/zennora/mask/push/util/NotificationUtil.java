/*
 * Shows push notifications and manages the foreground notification of the push service. pushNotify
 * reads title and body from the alert and a link from the "us" field of the push content JSON,
 * filling in the app name and a fixed URI when either is missing. serviceBindForeground creates
 * the notification channel once, caching the NotificationManager in a static field, and starts
 * foreground with a blank notification; serviceUnbindForeground removes it. Both foreground
 * methods do nothing below Android O.
 */
package com.zennora.mask.push.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.notification.Notifications;
import com.zennora.mask.comm.util.AppInfoUtils;
import com.zennora.mask.push.bean.PushBean;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {

    /**
     * Null until the first foreground bind; being non-null marks the channel as already created.
     */
    private static NotificationManager notificationManager;
    private static final String CHANNEL_ID = "com.zennora.mask.notify_channel_id";
    private static final int FOREGROUND_ID = 100001;

    public static void pushNotify(PushBean pushBean) {
        // Pushes without an alert produce no notification.
        if (pushBean.getAlert() == null) {
            return;
        }

        String title = pushBean.getAlert().getTitle();
        String body = pushBean.getAlert().getBody();
        String linkUrl = null;
        if (pushBean.getPushContent() != null) {
            try {
                JSONObject jsonObject = new JSONObject(pushBean.getPushContent());
                // getString throws when "us" is absent, leaving linkUrl null so the default below
                // applies.
                linkUrl = jsonObject.getString("us");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (title == null) {
            title = AppInfoUtils.getAppName(BaseApplication.getInstance());
        }
        if (linkUrl == null) {
            linkUrl = "mask://mask.example";
        }

        // The push type, as a string, is passed as an identifier alongside the resolved title,
        // body and link.
        Notifications.notifyMessageWithUri(title, body, Uri.parse(linkUrl), String.valueOf(pushBean.getPushType()), 2, true);
    }


    public static void serviceBindForeground(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (notificationManager == null) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "熊洞后台服务", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        Notification notification = builder.setContentTitle("").setContentText("").build();
        // Uses the fixed FOREGROUND_ID, so repeated binds replace the same notification.
        service.startForeground(FOREGROUND_ID, notification);
    }

    @SuppressLint("WrongConstant")
    public static void serviceUnbindForeground(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Removes the notification as well as leaving foreground state.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
