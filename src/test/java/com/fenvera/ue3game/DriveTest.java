/*
 * Tests the saved-game calls of UE3JavaGooglePlayServices (CreateFile, WriteFile, ReadFile,
 * ListFiles) through the file callbacks they send to the engine. Most tests first sign in with the
 * third Initialize flag set, then create files and pass the returned ids to later calls. Other
 * cases cover being signed out, calling while still connecting, a stop and start, and a cancelled
 * account picker.
 */
package com.fenvera.ue3game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

public class DriveTest extends AppTestBase
{
	private static UE3JavaGooglePlayServices gps()
	{
		return UE3JavaGooglePlayServices.PlayServicesSupport;
	}

	private void login() throws Exception
	{
		// Sets the player the connection will report; callbacks are cleared afterwards so each
		// test sees only its own calls.
		GoogleApiClient.setSignedInPlayer("p1", "ann@example.com");
		gps().Initialize(true, false, true);
		gps().Login();
		settle();
		assertArrayEquals(new Object[] {true, "p1", "ann@example.com"}, only("GPSOnLoginChanged"));
		clearCallbacks();
	}

	private String create(int index, String name, String data) throws Exception
	{
		gps().CreateFile(index, name, data.getBytes("UTF-8"));
		settle();
		// Takes the latest GPSOnCreateFile call, since earlier creates in the same test are not
		// cleared; the index must be echoed and the id non-empty.
		Object[] created = calls("GPSOnCreateFile").get(calls("GPSOnCreateFile").size() - 1).args;
		assertEquals(index, created[0]);
		assertTrue(((String) created[1]).length() > 0);
		return (String) created[1];
	}

	@Test
	public void createWriteAndReadBack() throws Exception
	{
		login();
		String id = create(0, "save0", "first");
		// The write replaces the content, so reading the id back gives second, not first.
		gps().WriteFile(0, id, "second".getBytes("UTF-8"));
		settle();
		assertArrayEquals(new Object[] {0, id}, only("GPSOnWriteFile"));
		gps().ReadFile(0, id);
		settle();
		Object[] read = only("GPSOnReadFile");
		assertEquals(id, read[1]);
		assertEquals("second", new String((byte[]) read[2], "UTF-8"));
	}

	@Test
	public void aFinishedCreateIsNeitherCancelledNorRunAgainAcrossAStop() throws Exception
	{
		login();
		String id = create(0, "save0", "a");
		clearCallbacks();
		// Stops and restarts the activity after a create has finished; no further GPSOnCreateFile
		// may arrive, and the listing still holds exactly that one file.
		controller.pause().stop();
		settle();
		controller.start().resume();
		settle();
		assertTrue(calls("GPSOnCreateFile").isEmpty());
		gps().ListFiles();
		settle();
		assertArrayEquals(new String[] {id}, (String[]) only("GPSOnListFiles")[0]);
	}

	@Test
	public void unknownIdsFail() throws Exception
	{
		login();
		// Unknown ids fail differently by call: write reports an empty id, while read echoes the
		// given id with null data.
		gps().WriteFile(1, "nope", new byte[] {1});
		gps().ReadFile(2, "nope");
		settle();
		assertArrayEquals(new Object[] {1, ""}, only("GPSOnWriteFile"));
		assertArrayEquals(new Object[] {2, "nope", null}, only("GPSOnReadFile"));
	}

	@Test
	public void listFilesAnswersEveryFileCreatedAcrossPages() throws Exception
	{
		login();
		String a = create(0, "save0", "a");
		String b = create(1, "save1", "b");
		String c = create(2, "save2", "c");
		// Three creates come back in one listing; ids and names are compared as sets, so their
		// order is free.
		gps().ListFiles();
		settle();
		Object[] list = only("GPSOnListFiles");
		assertEquals(new HashSet<String>(Arrays.asList(a, b, c)), new HashSet<String>(Arrays.asList((String[]) list[0])));
		assertEquals(new HashSet<String>(Arrays.asList("save0", "save1", "save2")), new HashSet<String>(Arrays.asList((String[]) list[1])));
	}

	@Test
	public void signedOutEachLoadIsCancelled() throws Exception
	{
		// Initialize without Login leaves the client signed out; each call then answers with null
		// in place of its id, data or lists, while the index and any given id are echoed.
		gps().Initialize(true, false, true);
		settle();
		gps().CreateFile(0, "save0", new byte[] {1});
		gps().WriteFile(1, "id", new byte[] {1});
		gps().ReadFile(2, "id");
		gps().ListFiles();
		settle();
		assertArrayEquals(new Object[] {0, null}, only("GPSOnCreateFile"));
		assertArrayEquals(new Object[] {1, null}, only("GPSOnWriteFile"));
		assertArrayEquals(new Object[] {2, "id", null}, only("GPSOnReadFile"));
		assertArrayEquals(new Object[] {null, null}, only("GPSOnListFiles"));
	}

	@Test
	public void loadAskedWhileConnectingRunsOnceSignedIn() throws Exception
	{
		GoogleApiClient.setSignedInPlayer("p1", "ann@example.com");
		gps().Initialize(true, false, true);
		gps().Login();
		// CreateFile is called while the login is still connecting; nothing arrives until settle,
		// after which the create has run and returned a real id.
		gps().CreateFile(0, "save0", new byte[] {1});
		assertTrue(calls("GPSOnCreateFile").isEmpty());
		settle();
		assertEquals(0, only("GPSOnCreateFile")[0]);
		assertTrue(((String) only("GPSOnCreateFile")[1]).length() > 0);
	}

	@Test
	public void cancelledAccountPickerEndsTheLoginAndLoginAsksAgain() throws Exception
	{
		// With the first Initialize flag false, Login opens an account picker under RC_ACCOUNT;
		// cancelling it reports signed out, and a second Login opens the picker again.
		gps().Initialize(false, false, true);
		gps().Login();
		settle();
		ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(UE3JavaGooglePlayServices.RC_ACCOUNT, picker.requestCode);
		shadowOf(app).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		settle();
		assertArrayEquals(new Object[] {false, "", ""}, only("GPSOnLoginChanged"));
		gps().Login();
		settle();
		assertEquals(UE3JavaGooglePlayServices.RC_ACCOUNT, shadowOf(app).getNextStartedActivityForResult().requestCode);
	}
}
