/*
 * Builds Home once and checks each effect of its creation and its clicks. Both menu labels must
 * start their screens, the Slowmotion channel must exist, storage permission must have been
 * requested, and a daily alarm must target the broadcast receiver.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void menuOpensBothScreensAndSetsUpChannelPermissionAndDailyReminder() {
        Application app = RuntimeEnvironment.getApplication();
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        home.findViewById(R.id.slow_motion).performClick();
        // getNextStartedActivity consumes the intent, so each click is checked right after it.
        assertEquals(Select_video.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.my_videos).performClick();
        assertEquals(Video_list.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("Slowmotion"));

        // Only write access is checked, though the request also includes read.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The interval must be exactly one day, and the alarm's PendingIntent must target
        // broadcast.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(broadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
