/*
 * Checks that, once the app has started, every support object listed here is set, and that
 * StoreSupport is the Google store.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase
{
	@Test
	public void startingTheAppSetsUpEverySupport()
	{
		assertTrue(UE3JavaStore.StoreSupport instanceof UE3JavaGoogleStore);
		assertNotNull(UE3JavaFacebook.FacebookSupport);
		assertNotNull(UE3JavaGooglePlayServices.PlayServicesSupport);
		assertNotNull(UE3JavaTwitter.TwitterInstance);
		assertNotNull(UE3JavaHttpRequestHandler.Instance);
		assertNotNull(UE3JavaAppNotifications.AppNotification);
	}
}
