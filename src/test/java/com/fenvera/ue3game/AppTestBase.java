/*
 * Shared JUnit base that runs each test under Robolectric with a freshly created UE3JavaApp.
 * Before every test it clears the recorded engine callbacks and resets the static state of the
 * billing, Facebook, Play Games and Drive classes, because that state outlives a single test. It
 * then drives the activity through creation, start and resume. Helpers return recorded callbacks
 * by their short name.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertFalse;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.util.IabHelper;
import com.facebook.Request;
import com.facebook.Session;
import com.fenvera.ue3game.engine.EngineLauncher;
import com.fenvera.ue3game.engine.ShadowUE3JavaApp;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.api.services.drive.Drive;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Boots UE3JavaApp as the program does, with every stand-in back at its empty start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected ActivityController<UE3JavaApp> controller;
	protected UE3JavaApp app;

	@Before
	public void startApp()
	{
		// Resets run before the activity is built, because onCreate already initialises helpers
		// against these classes.
		clearCallbacks();
		IabHelper.reset();
		PurchasingManager.reset();
		Request.clearGraph();
		Session.setActiveSession(null);
		GoogleApiClient.setSignedInPlayer(null, null);
		GoogleApiClient.failNextConnect(null);
		Games.Achievements.clear();
		Drive.reset();
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		app = controller.get();
	}

	protected static void settle() throws Exception
	{
		// Tests call this after each asynchronous step and before reading callbacks.
		EngineLauncher.settle();
	}

	protected static void clearCallbacks()
	{
		ShadowUE3JavaApp.CALLBACKS.clear();
	}

	protected static List<ShadowUE3JavaApp.Callback> calls(String name)
	{
		// Prepends NativeCallback_, so callers write PurchaseComplete for
		// NativeCallback_PurchaseComplete.
		return ShadowUE3JavaApp.named("NativeCallback_" + name);
	}

	/** The arguments of the one callback under that name. */
	protected static Object[] only(String name)
	{
		List<ShadowUE3JavaApp.Callback> found = calls(name);
		// Fails on zero calls and also on more than one, so every use of only also proves the
		// callback was not sent twice.
		assertFalse(name + " never arrived", found.isEmpty());
		if (found.size() > 1)
		{
			throw new AssertionError(name + " arrived " + found.size() + " times: " + found);
		}
		return found.get(0).args;
	}
}
