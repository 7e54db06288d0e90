/*
 * Tests UE3JavaFacebook through the engine callbacks it sends, with Graph answers seeded per path
 * through Request.putGraphObject. Authorize must report the user, completion and the friends list
 * once each and add publish_actions to the session; without a seeded me object it reports nothing.
 * The dialog, Graph request and disconnect tests need a session opened by Authorize.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends AppTestBase
{
	private static void fillGraph() throws Exception
	{
		// me gives the user id and name; me/friends gives a data array whose order the friend id
		// and name arrays must keep.
		Request.putGraphObject("me", new JSONObject("{\"id\":\"100\",\"name\":\"Ann\"}"));
		Request.putGraphObject("me/friends", new JSONObject("{\"data\":[{\"id\":\"101\",\"name\":\"Bob\"},{\"id\":\"102\",\"name\":\"Cy\"}]}"));
	}

	@Test
	public void authorizeSavesUserThenFriends() throws Exception
	{
		fillGraph();
		UE3JavaFacebook.FacebookSupport.Authorize("appid");
		settle();
		Object[] user = only("FBSaveUserInfo");
		assertEquals("100", user[0]);
		assertEquals("Ann", user[1]);
		// The third argument must equal the token of the active Session.
		assertEquals(Session.getActiveSession().getAccessToken(), user[2]);
		only("FBAuthorizationDone");
		Object[] friends = only("FBSaveFriendsList");
		assertArrayEquals(new String[] {"101", "102"}, (String[]) friends[0]);
		assertArrayEquals(new String[] {"Bob", "Cy"}, (String[]) friends[1]);
		assertTrue(UE3JavaFacebook.FacebookSupport.IsAuthorized());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}

	@Test
	public void authorizeWithoutUserSavesNothing() throws Exception
	{
		// The graph is left empty, so me has no answer: nothing is saved and the helper stays
		// unauthorized.
		UE3JavaFacebook.FacebookSupport.Authorize("appid");
		settle();
		assertTrue(calls("FBSaveUserInfo").isEmpty());
		assertTrue(calls("FBAuthorizationDone").isEmpty());
		assertFalse(UE3JavaFacebook.FacebookSupport.IsAuthorized());
	}

	@Test
	public void feedDialogCompletesOnlyWithAnOpenSession() throws Exception
	{
		// Flat array of alternating keys and values.
		String[] keysAndValues = {"name", "Score", "caption", "1000"};
		// Before Authorize there is no open session, so this dialog sends no callback at all
		// rather than a failure.
		UE3JavaFacebook.FacebookSupport.OpenDialog("feed", keysAndValues);
		settle();
		assertTrue(calls("FBDialogComplete").isEmpty());
		UE3JavaFacebook.FacebookSupport.Authorize("appid");
		settle();
		UE3JavaFacebook.FacebookSupport.OpenDialog("feed", keysAndValues);
		settle();
		assertArrayEquals(new Object[] {true}, only("FBDialogComplete"));
	}

	@Test
	public void graphRequestAnswersStoredPathsAndFailsOthers() throws Exception
	{
		fillGraph();
		UE3JavaFacebook.FacebookSupport.Authorize("appid");
		settle();
		UE3JavaFacebook.FacebookSupport.SendGraphRequest("me");
		settle();
		Object[] answer = only("FBGraphResponse");
		assertEquals("Ann", new JSONObject((String) answer[0]).getString("name"));
		assertEquals(true, answer[1]);
		clearCallbacks();
		// A path that was never seeded fails with an empty string and false.
		UE3JavaFacebook.FacebookSupport.SendGraphRequest("me/photos");
		settle();
		assertArrayEquals(new Object[] {"", false}, only("FBGraphResponse"));
	}

	@Test
	public void disconnectClosesTheSession() throws Exception
	{
		fillGraph();
		UE3JavaFacebook.FacebookSupport.Authorize("appid");
		settle();
		UE3JavaFacebook.FacebookSupport.Disconnect();
		settle();
		assertFalse(UE3JavaFacebook.FacebookSupport.IsAuthorized());
		// Disconnect closes the active Session rather than clearing it, so getActiveSession is
		// still non-null here.
		assertTrue(Session.getActiveSession().isClosed());
	}
}
