/*
 * Checks, under Robolectric's shadow clock and managers, that AlarmReceiver keeps one repeating
 * daily alarm due at the next noon and that firing it posts the game's notice. It also checks that
 * a boot broadcast posts the notice and starts PullService.
 */
package com.tencent.tmgp.ttsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Registers at two times of day twelve hours apart, so one is before noon and one after. */
	@Test
	public void dailyAlarmIsDueAtTheNextNoonAndPostsTheNotice() {
		for (int i = 0; i < 2; i++) {
			// Each pass moves the clock on by 12 h 7 min, so the second registration happens at a
			// different time of day than the first.
			ShadowSystemClock.advanceBy(Duration.ofHours(12).plusMinutes(7));
			AlarmReceiver.registAlarmService(app);
			// There is still one alarm on the second pass, so registering again replaces the
			// earlier alarm rather than adding one.
			assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
			// Delay until the trigger on the elapsed-realtime clock; it must fall within the next
			// day.
			long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
			assertTrue(delay > 0 && delay <= 24 * 60 * 60 * 1000L);
			Time due = new Time();
			due.setToNow();
			// Adding the delay to the wall-clock now gives the wall time the alarm is due, and
			// that must be exactly noon.
			due.set(due.toMillis(false) + delay);
			assertEquals("12:00:00", due.format("%H:%M:%S"));

			shadowOf(alarms).fireAlarm(alarm);
			// Runs the main looper so the fired broadcast reaches the receiver.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Two fires leave a single notice, found under the id R.string.app_name.
		assertEquals(1, shadowOf(notices).size());
		Notification notice = shadowOf(notices).getNotification(R.string.app_name);
		assertEquals(app.getString(R.string.app_name) + app.getString(R.string.alarmreceiver_title),
				notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.alarmreceiver_content),
				notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Firing the alarm starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootStartsPullService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notices).size());
		assertEquals(PullService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
