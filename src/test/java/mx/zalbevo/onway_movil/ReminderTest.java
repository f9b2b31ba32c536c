/*
 * Starts MainActivity, checks the repeating alarm it leaves scheduled, then fires that alarm's
 * PendingIntent to see the notification that follows. The clock readings taken before and after
 * setup bound the moment the alarm was scheduled, so the first trigger must be seven days after
 * some moment between them.
 */
package mx.zalbevo.onway_movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

/** Job 12: the weekly reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void weeklyAlarmPostsReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // For example, if setup ran from t to t+50 ms, the trigger must fall between t+604,800,000
        // and t+604,800,050 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 7 * AlarmManager.INTERVAL_DAY
                && alarm.getTriggerAtMs() <= after + 7 * AlarmManager.INTERVAL_DAY);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the PendingIntent delivers it to its target, and idling the main looper lets the
        // notification be posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("OnWay", shadowOf(notification).getContentTitle());
        // The text is picked from frases_onway at run time, so the test only checks that it is one
        // of them.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.frases_onway))
                .contains(shadowOf(notification).getContentText().toString()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Tapping the notification must start MainActivity as an activity rather than send a
        // broadcast.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }
}
