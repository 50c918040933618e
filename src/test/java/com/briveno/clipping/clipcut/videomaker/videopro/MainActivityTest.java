/*
 * Walks from the demo screen to screen 4, fires by hand the alarm that screen 4 schedules, and
 * checks that exactly one notification with the expected title is posted.
 */
package com.briveno.clipping.clipcut.videomaker.videopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briveno.clipping.clipcut.videomaker.videopro.other.ModUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Screen 4 sets the daily alarm; its broadcast, once delivered, posts the reminder. */
    @Test
    public void screenFoursAlarmPostsTheNotificationWhenItFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button id is looked up by its resource name through ModUtils.findViewId.
        demo.findViewById(ModUtils.findViewId(demo, "btn_start4")).performClick();
        // Robolectric records the intent instead of starting the activity, so screen 4 is built
        // from it by hand below.
        Intent screen4 = shadowOf(demo).getNextStartedActivity();
        assertEquals(Main4Activity.class.getName(), screen4.getComponent().getClassName());
        Robolectric.buildActivity(Main4Activity.class, screen4).setup();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of zero before the send shows that the notification comes from the alarm, not
        // from starting screen 4.
        assertEquals(0, shadowOf(notifications).size());
        // Sending the alarm's PendingIntent queues its broadcast, and idling the main looper
        // delivers it before the count is read again.
        alarm.operation.send();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("❤️❤️Pretty Makeup Camera", posted.extras.getString(Notification.EXTRA_TITLE));
    }
}
