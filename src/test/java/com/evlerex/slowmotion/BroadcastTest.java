/*
 * Checks the reminder chain from start to end. Creating Home schedules the alarm, and the test
 * fires that alarm's PendingIntent at once instead of waiting a day. The broadcast it reaches must
 * then post a notification on the Slowmotion channel whose tap opens Home.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    @Test
    public void homesReminderPostsNotificationThatOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Home.class).setup();
        // The next scheduled alarm is the one Home just set; sending its operation delivers the
        // broadcast now.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // The broadcast is delivered on the main looper, so that looper is drained before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first posted notification is read, so the reminder must be the only one.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Slowmotion", reminder.getChannelId());
        assertEquals("Make a Slow motion video with our application", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Try now for fun", shadowOf(reminder).getContentText().toString());
        assertEquals(Home.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
