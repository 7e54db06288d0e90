package com.fenvera.ue3game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startingTheAppSetsUpEverySupport()
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		assertTrue(UE3JavaStore.StoreSupport instanceof UE3JavaGoogleStore);
		assertNotNull(UE3JavaFacebook.FacebookSupport);
		assertNotNull(UE3JavaGooglePlayServices.PlayServicesSupport);
		assertNotNull(UE3JavaTwitter.TwitterInstance);
		assertNotNull(UE3JavaHttpRequestHandler.Instance);
		assertNotNull(UE3JavaAppNotifications.AppNotification);
	}
}
