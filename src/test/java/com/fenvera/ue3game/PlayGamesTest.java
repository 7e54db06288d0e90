/*
 * Tests the Play Games side of UE3JavaGooglePlayServices. It covers login and logout as reported
 * through GPSOnLoginChanged, and connection failures with and without a resolution. It also covers
 * a cancelled resolution that blocks further use even after the activity is rebuilt, achievements
 * read from and unlocked on a seeded Games.Achievements, and leaderboard screens and scores.
 * Unlike the Drive tests, login here leaves the login callback recorded so each test can check it.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

public class PlayGamesTest extends AppTestBase
{
	private static UE3JavaGooglePlayServices gps()
	{
		return UE3JavaGooglePlayServices.PlayServicesSupport;
	}

	private void login() throws Exception
	{
		GoogleApiClient.setSignedInPlayer("p1", "ann@example.com");
		// Initialize must run before Login; settle then lets the connection finish.
		gps().Initialize(true, false, false);
		gps().Login();
		settle();
	}

	private ShadowActivity.IntentForResult nextStarted()
	{
		return shadowOf(app).getNextStartedActivityForResult();
	}

	@Test
	public void loginReportsThePlayerAndSignsInAgainAfterStopAndStart() throws Exception
	{
		login();
		assertArrayEquals(new Object[] {true, "p1", "ann@example.com"}, only("GPSOnLoginChanged"));
		clearCallbacks();
		// Stopping and starting the activity, with no explicit Login, sends a second signed-in
		// report for the same player.
		controller.pause().stop();
		controller.start().resume();
		settle();
		assertArrayEquals(new Object[] {true, "p1", "ann@example.com"}, only("GPSOnLoginChanged"));
	}

	@Test
	public void logoutDisconnectsTheGamesClientAndLoginSignsInAgain() throws Exception
	{
		login();
		clearCallbacks();
		// Logout reports false with empty strings and leaves the private mGamesClient
		// disconnected, which is read by reflection.
		gps().Logout();
		settle();
		assertArrayEquals(new Object[] {false, "", ""}, only("GPSOnLoginChanged"));
		Field client = UE3JavaGooglePlayServices.class.getDeclaredField("mGamesClient");
		client.setAccessible(true);
		assertFalse(((GoogleApiClient) client.get(gps())).isConnected());
		clearCallbacks();
		gps().Login();
		settle();
		assertArrayEquals(new Object[] {true, "p1", "ann@example.com"}, only("GPSOnLoginChanged"));
	}

	@Test
	public void loginWithTheAppStateClientRequestedCompletes() throws Exception
	{
		GoogleApiClient.setSignedInPlayer("p1", "ann@example.com");
		// With the second Initialize flag also set, login still completes and reports the same
		// player.
		gps().Initialize(true, true, false);
		gps().Login();
		settle();
		assertArrayEquals(new Object[] {true, "p1", "ann@example.com"}, only("GPSOnLoginChanged"));
	}

	@Test
	public void failureWithoutResolutionEndsTheLogin() throws Exception
	{
		// Error code 7 with a null resolution ends the login as signed out.
		GoogleApiClient.failNextConnect(new ConnectionResult(7, null));
		login();
		assertArrayEquals(new Object[] {false, "", ""}, only("GPSOnLoginChanged"));
	}

	@Test
	public void resolvedFailureConnectsAgain() throws Exception
	{
		// SIGN_IN_REQUIRED with a resolution intent starts that intent under RC_RESOLVE and sends
		// no login report until it returns; RESULT_OK then reconnects and reports the player.
		GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("resolve")));
		login();
		ShadowActivity.IntentForResult resolution = nextStarted();
		assertEquals(UE3JavaGooglePlayServices.RC_RESOLVE, resolution.requestCode);
		assertTrue(calls("GPSOnLoginChanged").isEmpty());
		shadowOf(app).receiveResult(resolution.intent, Activity.RESULT_OK, null);
		settle();
		assertArrayEquals(new Object[] {true, "p1", "ann@example.com"}, only("GPSOnLoginChanged"));
	}

	@Test
	public void cancelledResolutionBlocksPlayGamesAcrossRestarts() throws Exception
	{
		// After the resolution is cancelled, Initialize and Login both return false; this holds
		// even after a new activity whose onCreate replaces PlayServicesSupport with a fresh
		// instance.
		GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("resolve")));
		login();
		shadowOf(app).receiveResult(nextStarted().intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(false, calls("GPSOnLoginChanged").get(0).args[0]);
		assertFalse(gps().Initialize(true, false, false));
		assertFalse(gps().Login());
		controller.pause().stop().destroy();
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		assertFalse(gps().Initialize(true, false, false));
		assertFalse(gps().Login());
	}

	@Test
	public void readAchievementsReportsTheGamesIdsAndStates() throws Exception
	{
		// Ids ending 01 to 03 come back as engine ids 1 to 3; REVEALED reads as locked and
		// visible, UNLOCKED as unlocked, and HIDDEN as locked and hidden.
		Games.Achievements.put("PLACEHOLDER_ACHIEVEMENT_01", "First", "Play once", Achievement.STATE_REVEALED);
		Games.Achievements.put("PLACEHOLDER_ACHIEVEMENT_02", "Second", "Play twice", Achievement.STATE_UNLOCKED);
		Games.Achievements.put("PLACEHOLDER_ACHIEVEMENT_03", "Secret", "Find it", Achievement.STATE_HIDDEN);
		login();
		gps().ReadAchievements();
		settle();
		Object[] read = only("GPSOnAchievementsRead");
		assertArrayEquals(new int[] {1, 2, 3}, (int[]) read[0]);
		assertArrayEquals(new String[] {"First", "Second", "Secret"}, (String[]) read[1]);
		assertArrayEquals(new String[] {"Play once", "Play twice", "Find it"}, (String[]) read[2]);
		assertArrayEquals(new boolean[] {false, true, false}, (boolean[]) read[3]);
		assertArrayEquals(new boolean[] {false, false, true}, (boolean[]) read[4]);
	}

	@Test
	public void readAchievementsSignedOutIsCancelled() throws Exception
	{
		gps().Initialize(true, false, false);
		settle();
		gps().ReadAchievements();
		settle();
		assertArrayEquals(new Object[] {null, null, null, null, null}, only("GPSOnAchievementsRead"));
	}

	@Test
	public void unlockWhileOfflineIsSentAgainOnTheNextRead() throws Exception
	{
		Games.Achievements.put("PLACEHOLDER_ACHIEVEMENT_01", "First", "Play once", Achievement.STATE_REVEALED);
		gps().Initialize(true, false, false);
		// The unlock is made while signed out: the first read after login still shows it locked,
		// and only the next read shows it unlocked.
		gps().UnlockAchievement(1, 1.0f);
		login();
		gps().ReadAchievements();
		settle();
		assertArrayEquals(new boolean[] {false}, (boolean[]) only("GPSOnAchievementsRead")[3]);
		clearCallbacks();
		gps().ReadAchievements();
		settle();
		assertArrayEquals(new boolean[] {true}, (boolean[]) only("GPSOnAchievementsRead")[3]);
	}

	@Test
	public void unlockIsRememberedUntilTheServerShowsItAndShowAchievementsStartsTheScreen() throws Exception
	{
		Games.Achievements.put("PLACEHOLDER_ACHIEVEMENT_02", "Second", "Play twice", Achievement.STATE_REVEALED);
		login();
		// A signed-in unlock stores true under the achievement id in APP_PREFERENCES; after a read
		// shows it unlocked, the stored value is false rather than absent.
		gps().UnlockAchievement(2, 1.0f);
		settle();
		assertTrue(app.getSharedPreferences(UE3JavaGooglePlayServices.APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean("PLACEHOLDER_ACHIEVEMENT_02", false));
		gps().ReadAchievements();
		settle();
		assertArrayEquals(new boolean[] {true}, (boolean[]) only("GPSOnAchievementsRead")[3]);
		assertFalse(app.getSharedPreferences(UE3JavaGooglePlayServices.APP_PREFERENCES, Context.MODE_PRIVATE).getBoolean("PLACEHOLDER_ACHIEVEMENT_02", true));
		// Starts the Play Games achievements screen under RC_ACHIEVEMENTS.
		gps().ShowAchievements();
		ShadowActivity.IntentForResult screen = nextStarted();
		assertEquals(UE3JavaGooglePlayServices.RC_ACHIEVEMENTS, screen.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
	}

	@Test
	public void leaderboardsShowAndTakeScoresUnderTheMappedId() throws Exception
	{
		// Signed out, ShowLeaderboards starts nothing; signed in, it starts a screen under
		// RC_LEADERBOARDS.
		gps().ShowLeaderboards();
		assertEquals(null, nextStarted());
		login();
		gps().ShowLeaderboards();
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARDS, nextStarted().requestCode);
		// Engine leaderboard numbers map to ids ending in the two-digit number: 2 opens the board
		// ending 02, and a score for 1 is stored under the id ending 01.
		gps().ShowLeaderboard(2);
		ShadowActivity.IntentForResult board = nextStarted();
		assertEquals(UE3JavaGooglePlayServices.RC_LEADERBOARD, board.requestCode);
		assertEquals("PLACEHOLDER_LEADERBOARD_02", board.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		gps().SubmitLeaderboardScore(1, 4200L);
		assertEquals(Long.valueOf(4200L), Games.Leaderboards.getScore("PLACEHOLDER_LEADERBOARD_01"));
	}
}
