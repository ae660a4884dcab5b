/*
 * Robolectric tests of the repeating scan alarm, the notification that an alarm scan posts, and
 * the licence dialogs. assertArmed checks the one alarm that AntiSpyActivity, the autoScan setting
 * or the boot broadcast arms. The notification tests fire that alarm or call Device.scan, then
 * read the notification that ScannerService posts under id 203692. The licence tests use the
 * refusal that every check gets, and press the dialog buttons through click.
 */
package com.evrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	ShadowAlarmManager alarms;
	ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		Device.reset();
		alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Checks the one repeating scan alarm: about the given minutes away, then every six hours. */
	long assertArmed(int minutes) {
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The interval is 6 × 3600 × 1000 = 21,600,000 ms.
		assertEquals(6 * 3600 * 1000L, alarm.getIntervalMs());
		long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// The window is (minutes − 1, minutes] minutes from now. For 1 that is 0 < ahead ≤ 60,000
		// ms, and for 5 it is 240,000 < ahead ≤ 300,000 ms.
		assertTrue(ahead > (minutes - 1) * 60000L && ahead <= minutes * 60000L);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm.getTriggerAtMs();
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the work that the button posts to the main looper run before the test checks
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchArmsTheAlarmOnce() {
		Robolectric.setupActivity(AntiSpyActivity.class);
		long first = assertArmed(1);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		// A second launch ten minutes later does not re-arm the alarm: there is still one alarm,
		// with the first trigger time.
		Robolectric.setupActivity(AntiSpyActivity.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void autoScanSwitchCancelsAndArmsTheAlarm() {
		Robolectric.setupActivity(AntiSpyActivity.class);
		Preferences settings = Robolectric.setupActivity(Preferences.class);
		// Item 0 of the settings list is autoScan. Turning it off cancels the alarm, and turning
		// it back on arms a new one 1 minute ahead.
		shadowOf(settings.getListView()).performItemClick(0);
		assertFalse(Device.settings().getBoolean("autoScan", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		shadowOf(settings.getListView()).performItemClick(0);
		assertArmed(1);
	}

	@Test
	public void bootArmsTheAlarm() {
		// The boot broadcast arms the alarm 5 minutes ahead, not the 1 minute used when the app is
		// launched.
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertArmed(5);
	}

	@Test
	public void alarmScanPostsNotificationThatOpensTheList() {
		Device.install("com.mspy.lite", 0);
		Robolectric.setupActivity(AntiSpyActivity.class);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling delivers the fired broadcast to AlarmReceiver, which leaves a service start for
		// runStartedService to run.
		shadowOf(Looper.getMainLooper()).idle();
		ServiceController<ScannerService> service = Device.runStartedService();
		Notification posted = notifications.getNotification(203692);
		assertEquals("1 spy app found", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notify_spy, posted.getSmallIcon().getResId());
		assertEquals(MyListActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("spyApps", AntiSpyActivity.listKind);
		// Destroying the service removes its notification. Later tests use this to clear one
		// notification before the next scan.
		service.destroy();
		assertNull(notifications.getNotification(203692));
	}

	@Test
	public void notificationKindsFollowTheSwitches() {
		Device.install("com.example.warn", 0, ScanTest.BOOT, ScanTest.SMS);
		ServiceController<ScannerService> service = Device.scan();
		assertEquals("1 app with risky permissions", notifications.getNotification(203692).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("warnApps", AntiSpyActivity.listKind);
		service.destroy();
		// With warnings off, a scan that finds only warnings posts nothing, but a spy app still
		// produces a notification. enableNotifications off stops notifications of any kind.
		Device.settings().edit().putBoolean("enableWarnings", false).commit();
		Device.scan();
		assertNull(notifications.getNotification(203692));

		Device.install("com.mspy.lite", 0);
		service = Device.scan();
		assertEquals(R.drawable.notify_spy, notifications.getNotification(203692).getSmallIcon().getResId());
		service.destroy();
		Device.settings().edit().putBoolean("enableNotifications", false).commit();
		Device.scan();
		assertNull(notifications.getNotification(203692));
	}

	@Test
	public void licenceDialogErrorAndRetryVariants() {
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		assertFalse(main.active);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// Every licence check is refused, so launching the main screen shows the not-licensed
		// dialog with a Buy button and leaves active false.
		assertEquals("This copy is not licensed. Please buy it from the store.", shadowOf(error).getMessage().toString());
		assertEquals("Buy", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		error.dismiss();
		// Calling the callback with 291 shows the retry dialog instead. Its positive button
		// reopens the error dialog without finishing the screen.
		main.licenseCallback.a(291);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The licence could not be checked. Please try again.", shadowOf(retry).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(error.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void buyAndExitTurnAutoScanOff() {
		AntiSpyActivity main = Robolectric.setupActivity(AntiSpyActivity.class);
		click(DialogInterface.BUTTON_POSITIVE);
		// Buy opens the store page for the app, turns autoScan off, which cancels the alarm, and
		// finishes the screen.
		assertEquals("market://details?id=com.evrofen", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(Device.settings().getBoolean("autoScan", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(main.isFinishing());

		Device.settings().edit().putBoolean("autoScan", true).commit();
		// Writing autoScan back to true is enough to arm the alarm again 1 minute ahead, without
		// any screen involved. The negative button then turns it off once more.
		assertArmed(1);
		AntiSpyActivity exit = Robolectric.setupActivity(AntiSpyActivity.class);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Device.settings().getBoolean("autoScan", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(exit.isFinishing());
	}
}
