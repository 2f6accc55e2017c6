/*
 * Checks that NotificationPublisher, as a broadcast receiver, posts the Notification carried in
 * its intent under the id carried with it. The broadcast is addressed directly to the receiver
 * class. It is only delivered when Start.idle drains the main looper, so the manager is queried
 * for id 7 after that. The title is the value compared, since it survives the trip through the
 * notification's extras.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {

    @Test
    public void anAlarmsBroadcastPostsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app).setContentTitle("Your hamster is hungry").build();
        app.sendBroadcast(new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(NotificationPublisher.EXTRA_NOTIFICATION, notification));
        Start.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your hamster is hungry",
                shadowOf(manager).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
    }
}
