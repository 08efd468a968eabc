/*
 * Posts a notification that, when tapped, opens the given Uri in one of the app's own activities.
 * Where the platform needs notification channels, it creates the channel on first use.
 */
package com.zennora.mask.comm.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zennora.mask.comm.BaseApplication;

/**
 * System notifications of the app: a message that opens its link when tapped.
 */
public class Notifications {

    private static final String CHANNEL_ID = "com.zennora.mask.message_channel_id";

    public static void notifyMessageWithUri(String title, String body, Uri uri, String tag, int id, boolean autoCancel) {
        Context context = BaseApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the lookup avoids recreating the channel on every
        // post, and older versions ignore the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setPackage keeps the view intent inside this app, so another app that handles the same
        // Uri does not receive it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        // The request code is always 0, so notifications for the same Uri share one PendingIntent,
        // while a different Uri gives a different one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel);
        // The tag and id together identify the notification: posting again with both the same
        // replaces it, and a different tag or id adds another.
        manager.notify(tag, id, builder.build());
    }
}
