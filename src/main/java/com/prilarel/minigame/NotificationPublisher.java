/*
 * Posts a notification when its broadcast arrives: the Notification and its id come as intent
 * extras under the two keys below, and NotificationManager.notify shows it.
 */
package com.prilarel.minigame;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.log.Logger;

public class NotificationPublisher extends BroadcastReceiver {

    public static String EXTRA_NOTIFICATION_ID = "notification-id";
    public static String EXTRA_NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("receive notification publish alarm...");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NotificationPublisher.EXTRA_NOTIFICATION);
        // A missing id falls back to 0, so such notifications replace one another.
        int id = intent.getIntExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
