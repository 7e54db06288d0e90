/*
 * Tests how UE3JavaRemoteNotifications registers for push messages and delivers them. On a
 * non-Amazon maker it registers through GCM and stores the token with an expiry time and app
 * version; with the maker set to "Amazon" it uses ADM. An incoming ADM broadcast reaches the
 * engine as a callback when UE3JavaApp is the top activity. Otherwise it is posted as a
 * notification whose tap Intent launches UE3JavaApp with the message in a "PushNotificationLaunch"
 * bundle. Results are read from recorded engine callbacks and Robolectric shadows.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.amazon.device.messaging.ADM;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTestBase
{
	private SharedPreferences gcmPreferences()
	{
		// The GCM registration data is kept in a file named "UE3JavaApp", not in the package-named
		// settings file.
		return app.getSharedPreferences("UE3JavaApp", Context.MODE_PRIVATE);
	}

	@Test
	public void gcmRegistrationReportsAndKeepsTheToken() throws Exception
	{
		UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("12345", "");
		settle();
		Object[] done = only("RemoteNotificationsRegistrationDone");
		assertEquals(true, done[0]);
		assertTrue(((String) done[1]).length() > 0);
		assertEquals(done[1], UE3JavaRemoteNotifications.GetPushNotificationsToken());
		long expiry = gcmPreferences().getLong("GCM_onServerExpirationTimeMs", 0);
		// Expected expiry is seven days ahead: 7 * 24 * 3600 * 1000 = 604,800,000 ms, with one
		// minute of tolerance for the time the test takes.
		assertEquals(System.currentTimeMillis() + 7L * 24 * 3600 * 1000, expiry, 60000);
	}

	@Test
	public void gcmTokenIsDroppedWhenExpiredOrTheVersionChangesAndAnEmptySenderFails() throws Exception
	{
		UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("12345", "");
		settle();
		// An expiry one millisecond in the past must make the stored token count as absent.
		gcmPreferences().edit().putLong("GCM_onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
		assertEquals("", UE3JavaRemoteNotifications.GetPushNotificationsToken());
		// With the expiry valid again, a stored appVersion of 99 alone must still drop the token.
		gcmPreferences().edit().putLong("GCM_onServerExpirationTimeMs", System.currentTimeMillis() + 60000).putInt("appVersion", 99).commit();
		assertEquals("", UE3JavaRemoteNotifications.GetPushNotificationsToken());
		// Earlier callbacks are cleared, so the check below sees only the one from the empty
		// sender.
		clearCallbacks();
		// An empty sender ID must be reported as a failure with an empty token.
		UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("", "");
		settle();
		assertArrayEquals(new Object[] {false, ""}, only("RemoteNotificationsRegistrationDone"));
	}

	@Test
	public void admRegistersOnAmazonDevicesAndReportsErrors() throws Exception
	{
		// Setting the maker to "Amazon" switches registration from GCM to ADM.
		ShadowBuild.setManufacturer("Amazon");
		UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications("12345", "");
		settle();
		Object[] done = only("RemoteNotificationsRegistrationDone");
		assertEquals(true, done[0]);
		assertEquals(new ADM(app).getRegistrationId(), done[1]);
		assertEquals(done[1], UE3JavaRemoteNotifications.GetPushNotificationsToken());
		clearCallbacks();
		// A registration broadcast that carries an error extra must be reported as a failure with
		// an empty token.
		app.sendBroadcast(new Intent(ADM.ACTION_REGISTRATION).setPackage(app.getPackageName()).putExtra(ADM.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE"));
		settle();
		assertArrayEquals(new Object[] {false, ""}, only("RemoteNotificationsRegistrationDone"));
	}

	@Test
	public void availabilityFollowsTheMaker()
	{
		assertTrue(UE3JavaRemoteNotifications.IsGCMAvailable());
		assertFalse(UE3JavaRemoteNotifications.IsADMAvailable());
		ShadowBuild.setManufacturer("Amazon");
		assertFalse(UE3JavaRemoteNotifications.IsGCMAvailable());
		assertTrue(UE3JavaRemoteNotifications.IsADMAvailable());
	}

	private void deliverWithTopActivity(ComponentName top) throws Exception
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		// A null top gives an empty task list, so the receiver finds no running task at all.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(top == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Arrays.asList(task));
		app.sendBroadcast(new Intent(ADM.ACTION_RECEIVE).setPackage(app.getPackageName()).putExtra("Title", "News").putExtra("Message", "Hello"));
		settle();
	}

	@Test
	public void messageGoesToTheGameInFront() throws Exception
	{
		deliverWithTopActivity(new ComponentName(app, UE3JavaApp.class));
		Object[] received = only("RemoteNotificationReceived");
		assertEquals("Hello", received[0]);
		Map<String, String> extras = new HashMap<String, String>();
		// Keys and values arrive as two parallel arrays, which are zipped into a map here.
		for (int i = 0; i < ((String[]) received[1]).length; i++)
		{
			extras.put(((String[]) received[1])[i], ((String[]) received[2])[i]);
		}
		assertEquals("News", extras.get("Title"));
		assertEquals("Hello", extras.get("Message"));
	}

	@Test
	public void messageInTheBackgroundOrWithNoTaskPostsANotificationThatStartsTheApp() throws Exception
	{
		// Two rounds: another app's activity on top, then no task.
		for (ComponentName top : new ComponentName[] {new ComponentName("com.example.other", "com.example.other.Main"), null})
		{
			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notifications are cleared first, so get(0) is the one posted in this round.
			manager.cancelAll();
			deliverWithTopActivity(top);
			assertTrue(calls("RemoteNotificationReceived").isEmpty());
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
			Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
			// The last saved Intent is the activity the tap brings to the front.
			Intent launch = tap[tap.length - 1];
			assertEquals(UE3JavaApp.class.getName(), launch.getComponent().getClassName());
			assertEquals("Hello", launch.getBundleExtra("PushNotificationLaunch").getString("Message"));
		}
	}

	@Test
	public void eachBackgroundNotificationStartsTheAppWithItsOwnMessage() throws Exception
	{
		for (String message : new String[] {"First", "Second"})
		{
			Bundle extras = new Bundle();
			extras.putString("Message", message);
			UE3JavaRemoteNotifications.OnMessageReceived(app, extras, false);
			// SystemClock.sleep moves Robolectric's clock on by 5 ms, so the two posts happen at
			// different clock times.
			SystemClock.sleep(5);
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification notification : posted)
		{
			Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
			// Each notification must launch with its own message, so the second post must not
			// replace the first one's tap Intent.
			assertEquals(notification.extras.getString(Notification.EXTRA_TEXT), tap[tap.length - 1].getBundleExtra("PushNotificationLaunch").getString("Message"));
		}
	}
}
