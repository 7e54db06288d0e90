// Stand-in for the engine's native side, which this project does not hold: a Robolectric shadow of
// UE3JavaApp that skips loading the engine's library and implements each NativeCallback_* by
// recording the call with its arguments (tests read CALLBACKS) and printing it.
package com.fenvera.ue3game.engine;

import com.fenvera.ue3game.UE3JavaApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity
{
	/** Every callback the engine received, in order. */
	public static final List<Callback> CALLBACKS = Collections.synchronizedList(new ArrayList<Callback>());

	public static final class Callback
	{
		public final String name;
		public final Object[] args;

		Callback(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++)
			{
				Object arg = args[i];
				text.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? "\"" + new String((byte[]) arg, StandardCharsets.UTF_8) + "\""
						: arg instanceof Object[] ? Arrays.toString((Object[]) arg)
						: arg instanceof int[] ? Arrays.toString((int[]) arg)
						: arg instanceof boolean[] ? Arrays.toString((boolean[]) arg)
						: String.valueOf(arg));
			}
			return text.append(')').toString();
		}
	}

	/** The callbacks received under one name, in order. */
	public static List<Callback> named(String name)
	{
		List<Callback> found = new ArrayList<Callback>();
		synchronized (CALLBACKS)
		{
			for (Callback callback : CALLBACKS)
			{
				if (callback.name.equals(name))
				{
					found.add(callback);
				}
			}
		}
		return found;
	}

	private static void record(String name, Object... args)
	{
		Callback callback = new Callback(name, args);
		CALLBACKS.add(callback);
		System.out.println("callback " + callback);
	}

	@Implementation
	protected static void __staticInitializer__()
	{
		// The engine's native library is not loaded: this stand-in answers its callbacks.
	}

	@Implementation
	protected void NativeCallback_PurchaseComplete(boolean Success, String Product, String Payload)
	{
		record("NativeCallback_PurchaseComplete", Success, Product, Payload);
	}

	@Implementation
	protected void NativeCallback_ProcessProductList(int Count, String[] Products, String[] Titles, String[] Descriptions, String[] Prices)
	{
		record("NativeCallback_ProcessProductList", Count, Products, Titles, Descriptions, Prices);
	}

	@Implementation
	protected static void NativeCallback_FBAuthorizationDone()
	{
		record("NativeCallback_FBAuthorizationDone");
	}

	@Implementation
	protected static void NativeCallback_FBDialogComplete(boolean Success)
	{
		record("NativeCallback_FBDialogComplete", Success);
	}

	@Implementation
	protected static void NativeCallback_FBGraphResponse(String Response, boolean Success)
	{
		record("NativeCallback_FBGraphResponse", Response, Success);
	}

	@Implementation
	protected static void NativeCallback_FBSaveFriendsList(String[] Ids, String[] Names)
	{
		record("NativeCallback_FBSaveFriendsList", Ids, Names);
	}

	@Implementation
	protected static void NativeCallback_FBSaveUserInfo(String Id, String Name, String Token)
	{
		record("NativeCallback_FBSaveUserInfo", Id, Name, Token);
	}

	@Implementation
	protected static void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] Unlocked, boolean[] Hidden)
	{
		record("NativeCallback_GPSOnAchievementsRead", Ids, Names, Descriptions, Unlocked, Hidden);
	}

	@Implementation
	protected static void NativeCallback_GPSOnCreateFile(int FileIndex, String FileId)
	{
		record("NativeCallback_GPSOnCreateFile", FileIndex, FileId);
	}

	@Implementation
	protected static void NativeCallback_GPSOnListFiles(String[] FileIds, String[] FileNames)
	{
		record("NativeCallback_GPSOnListFiles", FileIds, FileNames);
	}

	@Implementation
	protected static void NativeCallback_GPSOnLoginChanged(boolean LoggedIn, String PlayerId, String AccountName)
	{
		record("NativeCallback_GPSOnLoginChanged", LoggedIn, PlayerId, AccountName);
	}

	@Implementation
	protected static void NativeCallback_GPSOnReadFile(int FileIndex, String FileId, byte[] FileData)
	{
		record("NativeCallback_GPSOnReadFile", FileIndex, FileId, FileData);
	}

	@Implementation
	protected static void NativeCallback_GPSOnWriteFile(int FileIndex, String FileId)
	{
		record("NativeCallback_GPSOnWriteFile", FileIndex, FileId);
	}

	@Implementation
	protected static void NativeCallback_ProcessHttpResponse(int Status, String[] HeaderNames, String[] HeaderValues, String Content, int RequestNumber)
	{
		record("NativeCallback_ProcessHttpResponse", Status, HeaderNames, HeaderValues, Content, RequestNumber);
	}

	@Implementation
	protected static void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values)
	{
		record("NativeCallback_RemoteNotificationReceived", Message, Keys, Values);
	}

	@Implementation
	protected static void NativeCallback_RemoteNotificationsRegistrationDone(boolean Success, String Token)
	{
		record("NativeCallback_RemoteNotificationsRegistrationDone", Success, Token);
	}

	@Implementation
	protected static void NativeCallback_TwitterAuthDone(boolean Success)
	{
		record("NativeCallback_TwitterAuthDone", Success);
	}

	@Implementation
	protected static void NativeCallback_UpdatePerformanceSettings(int Performance, float ResolutionScale)
	{
		record("NativeCallback_UpdatePerformanceSettings", Performance, ResolutionScale);
	}
}
