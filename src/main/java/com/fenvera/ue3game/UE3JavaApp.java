/*
 * Hosts the game as a single Activity. It loads the UE3 native library when the class loads, and
 * onCreate builds each platform helper and publishes it through a static field on that helper's
 * own class. Lifecycle events and activity results are then forwarded to those helpers. The
 * helpers reach back into the engine through the NativeCallback_ methods declared here, most of
 * them static so no activity reference is needed. onCreate must run before any other method here,
 * since each of them dereferences the static fields it fills.
 */
package com.fenvera.ue3game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: loads the engine, sets up every support object the engine calls, forwards
 * the lifecycle to them, and receives the engine's callbacks as native methods.
 */
public class UE3JavaApp extends Activity
{
	/**
	 * Runs once when the class is first loaded, so the native methods below are bound before
	 * onCreate or any helper can call them; if the library cannot be found, class loading fails
	 * with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("UE3");
	}

	// Highest performance level the settings screen offers
	public static int MaxPerformanceLevel = 2;

	/**
	 * Held per activity rather than in a static field like the other helpers, so only pause,
	 * resume and destroy of this activity reach it.
	 */
	private UE3JavaGameCircle mGameCircle;

	/**
	 * The two store callbacks are instance methods and need this activity; every other callback
	 * below is static.
	 */
	public native void NativeCallback_PurchaseComplete(boolean Success, String Product, String Payload);
	/**
	 * The four arrays are parallel and share an index; the store tests show arrays longer than
	 * Count with trailing nulls, so Count says how many leading entries are filled.
	 */
	public native void NativeCallback_ProcessProductList(int Count, String[] Products, String[] Titles, String[] Descriptions, String[] Prices);
	public static native void NativeCallback_FBAuthorizationDone();
	public static native void NativeCallback_FBDialogComplete(boolean Success);
	public static native void NativeCallback_FBGraphResponse(String Response, boolean Success);
	public static native void NativeCallback_FBSaveFriendsList(String[] Ids, String[] Names);
	public static native void NativeCallback_FBSaveUserInfo(String Id, String Name, String Token);
	public static native void NativeCallback_GPSOnAchievementsRead(int[] Ids, String[] Names, String[] Descriptions, boolean[] Unlocked, boolean[] Hidden);
	public static native void NativeCallback_GPSOnCreateFile(int FileIndex, String FileId);
	public static native void NativeCallback_GPSOnListFiles(String[] FileIds, String[] FileNames);
	public static native void NativeCallback_GPSOnLoginChanged(boolean LoggedIn, String PlayerId, String AccountName);
	public static native void NativeCallback_GPSOnReadFile(int FileIndex, String FileId, byte[] FileData);
	public static native void NativeCallback_GPSOnWriteFile(int FileIndex, String FileId);
	public static native void NativeCallback_ProcessHttpResponse(int Status, String[] HeaderNames, String[] HeaderValues, String Content, int RequestNumber);
	public static native void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values);
	public static native void NativeCallback_RemoteNotificationsRegistrationDone(boolean Success, String Token);
	public static native void NativeCallback_TwitterAuthDone(boolean Success);
	public static native void NativeCallback_UpdatePerformanceSettings(int Performance, float ResolutionScale);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The store is picked from the packaging constant; any PACKAGING value other than AMAZON
		// gets the Google store, and onActivityResult and onDestroy later use StoreSupport without
		// a null check.
		UE3JavaStore.StoreSupport = UE3JavaBuildSettings.PACKAGING == UE3JavaBuildSettings.PackageType.AMAZON
				? new UE3JavaAmazonStore() : new UE3JavaGoogleStore();
		UE3JavaStore.StoreSupport.Init(this);

		UE3JavaFacebook.FacebookSupport = new UE3JavaFacebook();
		UE3JavaFacebook.FacebookSupport.Init(this);
		// Receives the Bundle that onSaveInstanceState let the Facebook helper fill, or null on a
		// first launch.
		UE3JavaFacebook.FacebookSupport.OnAppCreate(savedInstanceState);

		// Play Services takes the activity in its constructor rather than an Init call; a rebuilt
		// activity replaces the previous instance here.
		UE3JavaGooglePlayServices.PlayServicesSupport = new UE3JavaGooglePlayServices(this);
		UE3JavaGooglePlayServices.PlayServicesSupport.onCreate();

		UE3JavaTwitter.TwitterInstance = new UE3JavaTwitter();
		UE3JavaTwitter.TwitterInstance.Init(this);

		// The HTTP handler has no Init step; OnDestroy in onDestroy is its only other lifecycle
		// call.
		UE3JavaHttpRequestHandler.Instance = new UE3JavaHttpRequestHandler(this);

		UE3JavaAppNotifications.AppNotification = new UE3JavaAppNotifications();
		UE3JavaAppNotifications.AppNotification.Init(getApplicationContext(), this);
		// Remote notifications are set up through a static Init rather than an instance held in a
		// field.
		UE3JavaRemoteNotifications.Init(getApplicationContext(), this);

		mGameCircle = new UE3JavaGameCircle(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Only Facebook and Play Services follow start and stop; the store, Twitter and HTTP
		// helpers see only creation and destruction.
		UE3JavaFacebook.FacebookSupport.OnAppStart();
		UE3JavaGooglePlayServices.PlayServicesSupport.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		UE3JavaFacebook.FacebookSupport.OnAppStop();
		UE3JavaGooglePlayServices.PlayServicesSupport.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// GameCircle is the only helper told about pause and resume.
		mGameCircle.OnPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGameCircle.OnResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UE3JavaFacebook.FacebookSupport.OnAppSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes to all three helpers whatever its request code; no routing happens
		// here.
		UE3JavaStore.StoreSupport.OnAppActivityResult(requestCode, resultCode, data);
		UE3JavaFacebook.FacebookSupport.OnAppActivityResult(requestCode, resultCode, data);
		UE3JavaGooglePlayServices.PlayServicesSupport.onActivityResult(requestCode, resultCode, data);
	}

	/** Called by the engine to open the performance settings screen. */
	public void ShowPerformanceSettings()
	{
		// Opens UE3JavaPreferences as a separate activity, so this one is paused and later
		// resumed, which drives GameCircle's OnPause and OnResume.
		startActivity(new Intent(this, UE3JavaPreferences.class));
	}

	@Override
	protected void onDestroy()
	{
		// Helpers are released before the base class finishes destroying the activity; Facebook,
		// Play Services and the notification helpers get no call here.
		UE3JavaStore.StoreSupport.onDestroy();
		UE3JavaHttpRequestHandler.Instance.OnDestroy();
		UE3JavaTwitter.TwitterInstance.DeInit();
		mGameCircle.OnDestroy();
		super.onDestroy();
	}
}
