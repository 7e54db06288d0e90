/*
 * Tests UE3JavaAppNotifications through Robolectric's alarm and notification managers. Scheduling
 * sets an alarm a given number of seconds ahead, and firing it posts a notification whose tap
 * intent relaunches UE3JavaApp with the notification data. CancelAllNotifications must clear every
 * alarm, and the receiver must post nothing for a broadcast with another action.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

public class NotificationsTest extends AppTestBase
{
	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private List<Notification> posted()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void scheduledNotificationShowsWhenItsAlarmFiresAndItsTapStartsTheApp() throws Exception
	{
		long now = ShadowSystem.currentTimeMillis();
		// The last argument is in seconds: 60 gives an alarm at now plus 60000 ms.
		UE3JavaAppNotifications.ScheduleNotification(app, 1, "Lives full", "Come back", new String[] {"level", "3"}, 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(now + 60000, alarm.triggerAtTime);
		alarms().fireAlarm(alarm);
		settle();
		Notification notification = posted().get(0);
		assertEquals("Lives full", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
		// The launch intent is the last intent saved in the content PendingIntent; its
		// NotificationLaunch bundle carries Title, Message and the key/value array.
		Intent launch = tap[tap.length - 1];
		assertEquals(UE3JavaApp.class.getName(), launch.getComponent().getClassName());
		Bundle extras = launch.getBundleExtra("NotificationLaunch");
		assertEquals("Lives full", extras.getString("Title"));
		assertEquals("Come back", extras.getString("Message"));
		assertArrayEquals(new String[] {"level", "3"}, extras.getStringArray("KeysAndParams"));
	}

	@Test
	public void cancelAllRemovesEveryScheduledAlarm() throws Exception
	{
		UE3JavaAppNotifications.ScheduleNotification(app, 1, "One", "first", new String[0], 60);
		// Lets both the Robolectric clock and the real clock move on before the second schedule.
		SystemClock.sleep(5);
		Thread.sleep(5);
		UE3JavaAppNotifications.ScheduleNotification(app, 2, "Two", "second", new String[0], 120);
		assertEquals(2, alarms().getScheduledAlarms().size());
		UE3JavaAppNotifications.AppNotification.CancelAllNotifications();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void broadcastWithAnotherActionPostsNothing() throws Exception
	{
		Bundle info = new Bundle();
		info.putString("Title", "T");
		// The intent carries NotificationInfo but an action the receiver does not handle, so
		// nothing is posted.
		new UE3JavaAppNotifications.NotificationsReceiver().onReceive(app, new Intent("com.fenvera.ue3game.OTHER").putExtra("NotificationInfo", info));
		settle();
		assertTrue(posted().isEmpty());
	}
}
