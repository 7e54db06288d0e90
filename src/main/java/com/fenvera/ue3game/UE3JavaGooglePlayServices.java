package com.fenvera.ue3game;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Drives sign-in for the Games client and a Drive client one after another, and queues async loads
 * until both are connected. All state changes go through the UI thread, which is why every public
 * entry point posts a Runnable.
 */
public class UE3JavaGooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
		
	/**
	 * Must be assigned before Initialize or onCreate runs, because both reach the instance through
	 * this static field.
	 */
	public static UE3JavaGooglePlayServices PlayServicesSupport = null;
	private UE3JavaApp mActivity = null;
	
	public UE3JavaGooglePlayServices(UE3JavaApp activity) {
		mActivity = activity;
	}
	
	/**
	 * Builds mapping tables mapping UE3 to GPS ids and vice versa from the string resources with the given prefix.
	 */
	private void BuildResourceIdMappingTable(String idResourcePrefix, Map<Integer, String> idUE3ToGPSMap, Map<String, Integer> idGPSToUE3Map) {
		Resources res = mActivity.getResources();
		// UE3 ids run from 1 to 99 with a two-digit suffix, so i = 7 and prefix "achievement_"
		// looks up "achievement_07". UE3 id 0 is never mapped, which lets ConvertIdGPSToUE3 use 0
		// to mean "no mapping".
		for (int i = 1; i < 100; ++i) {
			// build resource name
			String ResourceName = idResourcePrefix + String.format("%02d", i);
			Logger.LogOut("============= ResourceName " + ResourceName);
			// lookup resource id in application scope
			int resourceId = res.getIdentifier(ResourceName, "string", mActivity.getPackageName());
			// The first missing index ends the scan, so a gap in the numbering (01, 02, 04) drops
			// every id after the gap.
			if (resourceId == 0)
			{
				// stop when resources cease to exist
				break;
			}
			else {
				String gpsId = mActivity.getString(resourceId);
				idUE3ToGPSMap.put(i, gpsId);
				// Entries are written in both directions so ids can be converted either way. If
				// two resources hold the same GPS id, the later index wins in the reverse map.
				idGPSToUE3Map.put(gpsId, i);
			}
		}
	}
	
	/**
	 * Called on the main UI thread once the user has been authenticated with the requested clients. Kicks off all pending loads.
	 */
	private void OnLoggedIn() {
		// Clears the connecting state and the last failure before anything else runs, so a later
		// GiveUp does not report a logout for a failure that has already been resolved.
		mConnected = true;
		mConnecting = false;
		mConnectionResult = null;
		
		DismissProgressDialog();
		
		String uniqueUserId = "";
		String accountName = "";
		
		// The player id and account name stay empty strings if the Games client is missing or the
		// lookup throws. Login is still reported as successful.
		try {
			if(mGamesClient != null){
					uniqueUserId = Games.Players.getCurrentPlayerId(mGamesClient);
					accountName = Games.getCurrentAccountName(mGamesClient);
			}
		}
		
		catch(Exception e) {
			e.printStackTrace();
		}

		UE3JavaApp.NativeCallback_GPSOnLoginChanged(true, uniqueUserId, accountName);

		// kick off any outstanding async loads
		for (GPSLoader loader : mGPSLoaders) {
			loader.Load();
		}
	}
	
	private void OnLoggedOut() {
		mConnected = false;
		mConnecting = false;
		mConnectionResult = null;
		// Reset so that the next ConnectClients starts connecting from the first requested client
		// again.
		mConnectedClients = 0;
		DismissProgressDialog();
		UE3JavaApp.NativeCallback_GPSOnLoginChanged(false, "", "");
		// cancel any outstanding async loads
		for (GPSLoader loader : mGPSLoaders) {
			loader.Cancel();
		}
		// Cleared after the loop, so a cancelled loader is never started later.
		mGPSLoaders.clear();
	}
	
	/** 
	 * Called on the main UI thread when a specific load operation completes.
	 */
	private void OnLoadComplete(GPSLoader loader) {
		// Every loader reports here once its result is in. Anything still in the list is run by the
		// next OnLoggedIn or cancelled by OnLoggedOut.
		mGPSLoaders.remove(loader);
	}
	
	/**
	 * Connects the currently requested clients if a wifi or mobile network connection is available.
	 */
	private void ConnectClients() {
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiConnected = false;
		if (null != network) {
			wifiConnected = network.isConnected();
		}
		boolean mobileConnected = false;
		network = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null != network) {
			mobileConnected = network.isConnected();
		}
		
		// Without a wifi or mobile connection nothing is attempted, and the connecting flag stays
		// false.
		if (wifiConnected || mobileConnected) {
			Logger.LogOut("BWF: UE3JavaGooglePlayServices ConnectClients");
			boolean bCanConnect = true;
			if (Cachedachievements != null) {
				// A false value here comes from BlockAuthorization and persists across launches,
				// which stops every later automatic connect.
				bCanConnect = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
			}
			if (mStarted && mInitialized && bCanConnect) {
				// Clients connect one at a time. ConnectNextClient picks the next one from the
				// requested bits that are not yet connected.
				mConnectedClients = CLIENT_NONE;
				mConnecting = true;
				ConnectNextClient();
			}			
		}
		else {
			Logger.LogOut("BWF: UE3JavaGooglePlayServices skipping ConnectClients");
		}
	}
	
	/**
	 * Disconnects those of the given clients that are currently connected.
	 */
	private void DisconnectClients(int requestedClients) {
		if ((requestedClients & CLIENT_GAMES) != 0 && null != mGamesClient && mGamesClient.isConnected())
		{
			// The bit is cleared before disconnect, because the Drive client's disconnect calls
			// onDisconnected synchronously.
			mConnectedClients &= ~CLIENT_GAMES;
			mGamesClient.disconnect();
		}
		if ((requestedClients & CLIENT_DRIVE) != 0 && null != mDriveClient && mDriveClient.isConnected())
		{
			mConnectedClients &= ~CLIENT_DRIVE;
			mDriveClient.disconnect();
		}
	}
	
	/**
	 * Connects the next requested client. If there are none remaining the sign-in process is considered successful.
	 */
	private void ConnectNextClient() {
		// Example: requested GAMES|DRIVE = 0x05 and connected GAMES = 0x01 leave remaining = 0x04,
		// so the Drive client connects next. The app state client has no client object here, so
		// nothing waits for it.
		int RemainingClients = mRequestedClients & ~mConnectedClients & ~CLIENT_APPSTATE;
		if (RemainingClients == CLIENT_NONE) {
			Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - all clients connected, sign-in successful.");
			// all clients connected. 
			SharedPreferences.Editor editor = Cachedachievements.edit();
			if (editor != null) {
				// Sign-in has completed at least once. BlockAuthorization checks this flag and
				// refuses to block users who have been authorized before.
				editor.putBoolean(WasAuthorizedOnPlayServicesString, true);
				editor.apply();
			}
			OnLoggedIn();
		}
		else {
			// connect the next client in succession
			ShowProgressDialog(mSignInMessage);
			// Games is always tried before Drive, because the Drive client takes its account name
			// from a connected Games client.
			if (mGamesClient != null && (RemainingClients & CLIENT_GAMES) != 0) {
				Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - connecting games client");
				mClientCurrentlyConnecting = CLIENT_GAMES;
			}
			else if (mDriveClient != null && (RemainingClients & CLIENT_DRIVE) != 0) {
				Logger.LogOut("UE3JavaGooglePlayServices:ConnectNextClient - connecting drive client");
				mClientCurrentlyConnecting = CLIENT_DRIVE;
			}
			else {
				Logger.LogOut("ERROR: UE3JavaGooglePlayServices:ConnectNextClient - not all clients connected, yet none remaining");
			}
			// Called even when neither branch matched, in which case the previous value of
			// mClientCurrentlyConnecting is used.
			ConnectCurrentClient();
		}
	}
	
	/**
	 * Connects the currently connecting client based on mClientCurrentlyConnecting, unless connecting has been blocked.
	 */
	private void ConnectCurrentClient() {
		boolean bCanConnect = true;
		if (Cachedachievements != null) {
			// This is checked again here because resolution, account and authorization results
			// come back through this method after a block may have been set.
			bCanConnect = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}
		if (bCanConnect) {			
			switch(mClientCurrentlyConnecting) {
			case CLIENT_GAMES:	
				Logger.LogOut("UE3JavaGooglePlayServices:ConnectCurrentClient - connecting mGamesClient");
				// The result arrives asynchronously in onConnected or onConnectionFailed.
				mGamesClient.connect();
				break;
			case CLIENT_DRIVE: 
				// The Drive client may first open the account picker or an authorization activity.
				// Either way the connection continues in onActivityResult and ends in onConnected.
				mDriveClient.connect(); 
				break;

			case CLIENT_APPSTATE:		
				// intentionally left as no-op
				break;
			default:
				Logger.LogOut("ERROR: UE3JavaGooglePlayServices:ConnectCurrentClient - invalid currently connecting client: " + mClientCurrentlyConnecting);
				break;
			}
		}
	}
	
	/**
	 * Resolves the current connection result. Triggers a call to GiveUp in the event that the connection result cannot be resolved (eg. there is no resolution).
	 */
	private void ResolveConnectionResult() {
		// Only the most recent failure is kept, so one failure is resolved at a time no matter
		// which client produced it.
		if (mConnectionResult.hasResolution()) {
			try {
				// kick-off the resolution, the outcome arrives in onActivityResult
				mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (Exception e) {
				Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - exception resolving connection result: " + e);
				// The resolution could not be started, so a plain reconnect of the same client is
				// tried instead.
				ConnectCurrentClient();
			}
		} 
		else {
			Logger.LogOut("UE3JavaGooglePlayServices::ResolveConnectionResult - no resolution for connection result, giving up");
			GiveUp();
		}
	}
	
	/**
	 * Dismisses any open progress dialog and reports the logout if a connection attempt failed.
	 */
	private void GiveUp() {
		Logger.LogOut("UE3JavaGooglePlayServices::GiveUp - connection failed");
		DismissProgressDialog();
		// A logout is reported when a connection failure was recorded or a connection attempt is
		// under way, as when the account picker or Drive authorization fails.
		if (null != mConnectionResult || mConnecting) {
			// A Games client that connected before the failure is let go, so the next attempt
			// connects it anew.
			DisconnectClients(CLIENT_GAMES);
			OnLoggedOut();
		}
	}
	
	/**
	 * Progress dialogs are not shown; intentionally a no-op.
	 * @param message The message that would be displayed on the sign-in progress dialog.
	 */
	private void ShowProgressDialog(String message) {
	}

	/**
	 * Progress dialogs are not shown; intentionally a no-op.
	 */
	private void DismissProgressDialog() {
	}

	/**
	 *	Fetch error dialog for connection result.
	 */
	private Dialog GetErrorDialog(int connectionResult) {
		// try to get the default dialog
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionResult, mActivity, RC_UNUSED, null);
		// GooglePlayServicesUtil returns null for error codes it has no dialog for, and then the
		// generic message is shown.
		if (null != dialog) {
			Logger.LogOut("UE3JavaGooglePlayServices::GetErrorDialog - successfully queried error dialog from utils with error code");
		}
		else {
			// use a default dialog if the error dialog cannot be retrieved
			Logger.LogOut("UE3JavaGooglePlayServices::GetErrorDialog - showing default error dialog");
			dialog = new AlertDialog.Builder(mActivity).setMessage(mUnknownErrorMessage).setNeutralButton(android.R.string.ok, null).create();
		}
		return dialog;
	}

	/**
	 * True when initialized and started but neither connecting nor connected.
	 */
	private boolean IsOffline() {
		// Loads are rejected only in this state. Before Initialize or onStart, or while
		// connecting, they are queued instead.
		return mInitialized && mStarted && !mConnecting && !mConnected;
	}

	private void Load(GPSLoader loader) {
		// Cancelling right away still gives the native side its empty result callback.
		if (IsOffline()) {
			Logger.LogOut("UE3JavaGooglePlayServices::Load - currently offline, cancelling load");
			loader.Cancel();
		}
		else {
			// add the loader to the pending list so we can correctly cancel it in the event of a disconnect
			Logger.LogOut("UE3JavaGooglePlayServices::Load - tracking loader");
			mGPSLoaders.add(loader);
			// if we're already connected kick off the asynchronous load now
			if (mConnected) {
				Logger.LogOut("UE3JavaGooglePlayServices::Load - kicking off load since we're already connected");
				// When not yet connected the loader just waits in the list until OnLoggedIn starts
				// it.
				loader.Load();
			}
		}
	}
	/**
	 * Records the requested clients and connects them if auto-login is active.
	 * @return False if connecting to Play Services has been blocked, otherwise true.
	 */
	public boolean Initialize(boolean bUseGames, boolean bUseAppState, boolean bUseDrive) {
    	Logger.LogOut("UE3JavaGooglePlayServices::Initialize");
		boolean bCanConnect = true;
		if (Cachedachievements != null) {
			// The blocked check happens on the calling thread, so the return value is known
			// without waiting for the UI thread.
			bCanConnect = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}

		if (bCanConnect){

			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Recomputed from scratch on every call, so a client that is no longer
					// requested drops out of the mask.
					UE3JavaGooglePlayServices.PlayServicesSupport.mRequestedClients = CLIENT_NONE;
					if (bUseGames) {
						UE3JavaGooglePlayServices.PlayServicesSupport.mRequestedClients |= CLIENT_GAMES;
					}
					if (bUseAppState) {
						UE3JavaGooglePlayServices.PlayServicesSupport.mRequestedClients |= CLIENT_APPSTATE;
					}
					if (bUseDrive) {
						UE3JavaGooglePlayServices.PlayServicesSupport.mRequestedClients |= CLIENT_DRIVE;
					}
					
					UE3JavaGooglePlayServices.PlayServicesSupport.mInitialized = true;
					// Connects only if Login has already been requested and no attempt is running
					// or finished.
					if (UE3JavaGooglePlayServices.this.mAutoLogin &&
							!UE3JavaGooglePlayServices.this.mConnecting &&
							!UE3JavaGooglePlayServices.this.mConnected){
						Logger.LogOut("BWF UE3JavaGooglePlayServices connect clients");

						ConnectClients();
					}
				}
			});
	}
		return bCanConnect;
	}

	/**
	 * Establishes login of the users google play account.
	 */
	public boolean Login() {
		Logger.LogOut("BWF: UE3JavaGooglePlayServices Login");

		boolean bCanConnect = true;
		if (Cachedachievements != null) {
			bCanConnect = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}

		if (bCanConnect){

			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Setting auto-login also makes onStart reconnect after the activity has been
					// hidden and shown again.
					UE3JavaGooglePlayServices.this.mAutoLogin = true;
					if (!UE3JavaGooglePlayServices.this.mConnecting &&
							!UE3JavaGooglePlayServices.this.mConnected){
						ConnectClients();
					}
				}
			});
		}
		return bCanConnect;
	}

	/**
	 * Turns off auto-login, signs out of the games client if it is connected, disconnects the drive client
	 * and reports the logout.
	 */
	public boolean Logout() {
    	// Always returns true. The sign-out itself happens later on the UI thread.
    	mActivity.runOnUiThread(new Runnable() {
    		public void run() {
				// Cleared first so that onStart does not log straight back in.
				mAutoLogin = false;
				if (mGamesClient != null && mGamesClient.isConnected())
				{
					ShowProgressDialog(mSignOutMessage);
					// The Games client stays connected here. It is disconnected in
					// onSignOutComplete, once the sign-out's result arrives.
					Games.signOut(mGamesClient).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							onSignOutComplete();
						}
					});
				}
				
				// Drive's disconnect calls onDisconnected, which reports the logout; otherwise it is
				// reported here.
				boolean bDriveConnected = null != mDriveClient && mDriveClient.isConnected();
				DisconnectClients(CLIENT_APPSTATE | CLIENT_DRIVE);
				
				if (!bDriveConnected) {
					OnLoggedOut();
				}
    		}
    	});
		return true;
	}
	
	/**
	 * Activity result. Called by the activity as responses are received to activities that it has started on behalf of the google API.
	 * 
	 * @param requestCode  An integer representing the request code.
	 * @param responseCode An integer representing response code.
	 * @param intendedToken An intent with the authentication token.
	 */
	public void onActivityResult(final int requestCode, final int responseCode, final Intent intendedToken)
	{

		if (requestCode == RC_RESOLVE)
		{
			// Retries the same client that failed, because mClientCurrentlyConnecting was not
			// changed while the resolution ran.
			if (responseCode == Activity.RESULT_OK)
			{
				// We succeeded in resolving whatever issue the user had. Try logging in again.
				ConnectCurrentClient();			
			}
			else
			{
				// resolution failed: give up and block further authorization attempts
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - resove failed with response: " + responseCode);
				GiveUp();
				// Blocks future connects only if the user has never completed sign-in (see
				// BlockAuthorization).
				BlockAuthorization();
			}
		}
		else if(requestCode == RC_ACCOUNT)
		{
			// Handling the callback for picking a google account.
			if(responseCode != Activity.RESULT_OK || intendedToken == null || intendedToken.getExtras() == null) {
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - account picker failed");
				GiveUp();
			} else {
				// With the name stored, the retried DriveClient.connect builds the Drive instance
				// instead of opening the picker again.
				String accountName = intendedToken.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if(accountName != null) {
					mAccountName = accountName;
					Logger.LogOut("UE3JavaGooglePlayServices::onActivityResult - mAccountName: '" + mAccountName + "'");
					ConnectCurrentClient();
				} else {
					Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - no account picked");
					GiveUp();
				}				
			}
		}
		else if( requestCode == RC_AUTHORIZATION ) {
			// handle authorization request from drive client
			if(responseCode == Activity.RESULT_OK) {
				// The Drive object already exists at this point, so the reconnect goes straight to
				// authenticate.
				ConnectCurrentClient();
			}
			else {
				Logger.LogOut("UE3JavaGooglePlayServices::OnActivityResult - authorization failed");
				GiveUp();
			}
		}
	}

	/**
	 * Called when the activity is created. Builds the id mapping tables and the API clients.
	 */
	public void onCreate() {
		// Must run before any achievement is unlocked or read, because both depend on these id
		// maps.
		BuildResourceIdMappingTable("achievement_", mAchievementIdUE3ToGPSMap, mAchievementIdGPSToUE3Map);
		BuildResourceIdMappingTable("leaderboard_", mLeaderboardIdUE3ToGPSMap, mLeaderboardIdGPSToUE3Map);
		mUnknownErrorMessage = mActivity.getString(R.string.common_google_play_services_unknown_issue);
		
		// instantiate the games client in preparation to connect during the call to onStart()
	    mGamesClient = new GoogleApiClient.Builder(PlayServicesSupport.mActivity, this, this).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).addApi(Games.API).addScope(Games.SCOPE_GAMES).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// instantiate the drive client
		mDriveClient = new DriveClient(mActivity);
		
		// get the local prefs, needed to check if we can connect and by other local funcs
		Cachedachievements = mActivity.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	/**
	 * Called when the activity has been made visible to the user. Handles starting auto-login if it's required.
	 */
	public void onStart() {
		// starting is idempotent, we can be started multiple times without have been stopped
		mStarted = true;

		boolean bCanConnect = true;
		if (Cachedachievements != null) {
			bCanConnect = Cachedachievements.getBoolean(CanConnectToPlayServicesString, true);
		}

		// While a resolution or picker activity is showing, the app is stopped and then started
		// again. Reconnecting at that moment would restart the attempt that is already running.
		if (mConnecting)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - already connecting, must be resuming from an external activity");
		}
		else if (!mAutoLogin)
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - not auto-logging in, user explicitly signed out");
			return;
		}
		else if(!bCanConnect){
			return;
		}
		else
		{
			Logger.LogOut("UE3JavaGooglePlayServices::onStart - auto-logging in");
			ConnectClients();
		}
	}
	
	/**
	 * Called when the activity is about to be hidden from the user. Handles disconnection of all API clients registered with the
	 * UE3JavaGooglePlayServices instance.
	 */
	public void onStop() {
		Logger.LogOut("UE3JavaGooglePlayServices::onStop - disconnecting all clients");
		// Cleared before disconnecting, so loads requested after this point are queued, not
		// started.
		mConnected = false;
		DisconnectClients(CLIENT_GAMES | CLIENT_DRIVE | CLIENT_APPSTATE);
		DismissProgressDialog();
		mStarted = false;
	}
	
	/**
	 * Called when the currently connecting client has connected. Continues with the next requested client.
	 * @param connectionHint The hinted state of the connection. Only logged.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.LogOut("UE3JavaGooglePlayServices::onConnected - connectionHint: " + connectionHint);
		// Both clients report here (the Drive client calls it with a null hint), so the bit
		// recorded is whichever client is currently marked as connecting.
		mConnectedClients |= mClientCurrentlyConnecting;
		ConnectNextClient();
	}
	
	/**
	 * Called by the Google Games API when the connection is suspended. Only logs the cause.
	 * @param causeCode The reason for the connection loss as reported by the google API.
	 */
	@Override
	public void onConnectionSuspended(int causeCode) {
		Logger.LogOut("UE3JavaGooglePlayServices::onConnectionSuspended - cause: " + causeCode);
	}
	
	/**
	 * Called by the Google Games API when a connection has failed. 
	 * @param result The result of the failed connection.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.LogOut("UE3JavaGooglePlayServices::onConnectionFailed - result: " + result);

		// Stored so that ResolveConnectionResult and GiveUp can check it.
		mConnectionResult = result;
		DismissProgressDialog();
				
		ResolveConnectionResult();
	}
	
	/**
	 * Called when a client has been disconnected. Reports the logout.
	 */
	public void onDisconnected() {
		Logger.LogOut("UE3JavaGooglePlayServices::onDisconnected");
		OnLoggedOut();
	}
	
	/**
	 * Called once the sign-out process has completed. Disconnects the games client.
	 */
	public void onSignOutComplete() {
		DismissProgressDialog();
		// Guarded because Logout may already have disconnected the client, or onStop may have.
		if (mGamesClient.isConnected()) {
			mGamesClient.disconnect();
		}
	}
	
	/**
	 * Blocks authorization and logs the user out of google play if they have not been authorized before.
	 */
	public void BlockAuthorization()
	{
		SharedPreferences.Editor editor = Cachedachievements.edit();
		if (editor != null) {
			// A user who has signed in successfully before is never blocked, so a cancelled dialog
			// later on does not turn off Play Services for good.
			boolean bFirstAuthorize = !Cachedachievements.getBoolean(WasAuthorizedOnPlayServicesString, false);
			if (bFirstAuthorize) {
				// Persisted with apply, so the block survives restarts until the preference is
				// reset.
				editor.putBoolean(CanConnectToPlayServicesString, false);
				editor.apply();
				Logout();
			}
			else {
				Logger.LogOut("UE3JavaGooglePlayServices::BlockAuthorization: Can't block authorization, user is already authorized.");
			}
		}
	}

	/**
	 * Loads the achievements from the google servers and reports them to the native code.
	 */
	public boolean ReadAchievements() {
		Logger.LogOut("UE3JavaGooglePlayServices::ReadAchievements");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Load(new GPSLoaderAchievements(mGamesClient));
			}
		});
		return true;
	}

	/**
	 * Displays an Android achievement list if interaction with the google API has been properly initialized.
	 */
	public boolean ShowAchievements()
	{
		Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mConnected) {
					Intent intent = Games.Achievements.getAchievementsIntent(mGamesClient);
					mActivity.startActivityForResult(intent, RC_ACHIEVEMENTS);
				}
				else {
					Logger.LogOut("UE3JavaGooglePlayServices::ShowAchievements - failed to show achievements intent, not initialized or connected");
				}
			}
		});
		return true;
	}

	/**
	 * Unlocks the achievement whose index is given in AchievementIdIn and records it in the local cache. Progress is ignored.
	 */
	public boolean UnlockAchievement(final int AchievementIdIn, final float Progress) {
		Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// resolve achievement id
				String achievementId = ConvertIdUE3ToGPS(AchievementIdIn, mAchievementIdUE3ToGPSMap);
				if (mConnected) {
					if (null != achievementId) {
						Games.Achievements.unlock(mGamesClient, achievementId);
					}
					else {
						Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement - failed to convert achievement id");
					}
				}
				else {
					Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement - failed to unlock achievement, not initialized or connected");
				}

				Logger.LogOut("UE3JavaGooglePlayServices::UnlockAchievement: save achievement '" + achievementId + "' to local cache");
				// The unlock is recorded as pending even when the server call went out.
				// GPSLoaderAchievements clears the flag once the server reports it as unlocked.
				if (Cachedachievements != null) {
					SharedPreferences.Editor editor = Cachedachievements.edit();
					editor.putBoolean(achievementId, true);
					editor.apply();
				}
			}
		});
		return true;
	}

	public boolean ShowLeaderboards() {
		Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboards");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mConnected) {
					mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGamesClient), RC_LEADERBOARDS);
				}
				else {
					Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboards - failed to show leaderboards intent, not initialized or connected");
				}
			}
		});
		return true;
	}
	
	public boolean ShowLeaderboard(final int LeaderboardIdIn) {
		Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				String leaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
				if (mConnected && null != leaderboardId) {
					mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGamesClient, leaderboardId), RC_LEADERBOARD);
				}
				else {
					Logger.LogOut("UE3JavaGooglePlayServices::ShowLeaderboard - failed to show leaderboard intent, not connected or no mapped id");
				}
			}
		});
		return true;
	}
	
	public boolean SubmitLeaderboardScore(final int LeaderboardIdIn, final long ScoreIn) {
		Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				String leaderboardId = ConvertIdUE3ToGPS(LeaderboardIdIn, mLeaderboardIdUE3ToGPSMap);
				if (mConnected && null != leaderboardId) {
					Games.Leaderboards.submitScore(mGamesClient, leaderboardId, ScoreIn);
				}
				else {
					Logger.LogOut("UE3JavaGooglePlayServices::SubmitLeaderboardScore - failed to submit score, not connected or no mapped id");
				}
			}
		});
		return true;
	}
	
	public boolean ReadLeaderboardGlobalScores(int LeaderboardIdIn, int StartPlayerIn, int NumPlayersIn) {
		return true;
	}
	
	public boolean ReadLeaderboardFriendsScores(int LeaderboardIdIn) {
		return true;
	}
	
	public boolean ReadLeaderboardPlayerScore(int LeaderboardIdIn) {
		return true;
	}
	
	public boolean ReadLeaderboardLocalScores(int LeaderboardIdIn, int NumPlayersIn) {
		return true;
	}

	/**
	 * Gets the Google Play Services id associated with the given UE3 id, or null if there is no mapping.
	 */
	private String ConvertIdUE3ToGPS(final int IdUE3, final Map<Integer, String> mapIdUE3ToGPS) {
		// Returns null for ids outside 1..99 or missing from the resource table.
		String id = mapIdUE3ToGPS.get(IdUE3);
		if (null == id) {
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdUE3ToGPS - failed to find mapping for UE3 id \"" + IdUE3 + "\"");
		}
		return id;
	}
	
	/**
	 * Gets the UE3 id associated with the given Google Play Services id, or 0 if there is no mapping.
	 */
	private int ConvertIdGPSToUE3(final String IdGPS, final Map<String, Integer> mapIdGPSToUE3) {
		Integer id = mapIdGPSToUE3.get(IdGPS);
		if (null == id) {
			Logger.LogOut("UE3JavaGooglePlayServices::ConvertIdGPSToUE3 - failed to find mapping for GPS id \"" + IdGPS + "\"");
		}
		// 0 is never a mapped UE3 id, so callers can treat it as "unknown".
		return id != null ? id : 0;
	}

	public boolean CreateFile(final int FileIndex, final String FileName, final byte[] FileData) {
		Logger.LogOut("UE3JavaGooglePlayServices::CreateFile");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Load(new GPSLoaderCreateFile(mDriveClient, FileIndex, FileName, FileData));
			}
		});
		return true;
	}
	
	public boolean ReadFile(final int FileIndex, final String FileId) {
		Logger.LogOut("UE3JavaGooglePlayServices::ReadFile");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Load(new GPSLoaderReadFile(mDriveClient, FileIndex, FileId));
			}
		});
		return true;
	}
	
	public boolean WriteFile(final int FileIndex, final String FileId, final byte[] FileData) {
		Logger.LogOut("UE3JavaGooglePlayServices::WriteFile");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Load(new GPSLoaderWriteFile(mDriveClient, FileIndex, FileId, FileData));
			}
		});
		return true;
	}
	
	public boolean ListFiles() {
		Logger.LogOut("UE3JavaGooglePlayServices::ListFiles");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Load(new GPSLoaderListFiles(mDriveClient));
			}
		});
		return true;
	}	

	/**
	 *  Interface allowing a common set of asynchronous loading callbacks.
	 */
	private interface GPSLoader {
		/**
		 * Kick off the load.
		 */
		void Load();
		/**
		 * Cancels the load, reporting an empty result to the native code.
		 */
		void Cancel();
	}
	
	public static final int RC_UNUSED = 9010;
	public static final int RC_RESOLVE = 9001;
	public static final int RC_ACHIEVEMENTS = 9002;
	public static final int RC_LEADERBOARD = 9003;
	public static final int RC_LEADERBOARDS = 9004;
	public static final int RC_ACCOUNT = 9005;
	public static final int RC_AUTHORIZATION = 9006;

	// client constants
	/** Constant representing no clients */
	public static final int CLIENT_NONE = 0x00;
	/** Constant representing the Google Games API Client */
	public static final int CLIENT_GAMES = 0x01;
	/** Constant representing the Google Games App State Client */
	public static final int CLIENT_APPSTATE = 0x02;
	/** Constant representing the Google Drive Client */
	public static final int CLIENT_DRIVE = 0x04;
	/** Constant representing all clients */
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_APPSTATE | CLIENT_DRIVE;

	public static final String CanConnectToPlayServicesString = "bCanConnectToPlayServices";
	public static final String WasAuthorizedOnPlayServicesString = "bWasAuthorizedOnPlayServices";
	
	private String mSignInMessage = null;
	private String mSignOutMessage = null;
	private String mUnknownErrorMessage = null;

	/** Flag recording whether onStart has been called since the last onStop. */
	private boolean mStarted = false;
	/** The bitfield of Google Play client constants representing the currently requested clients. Bits are flipped on as their corresponding client is requested. */
	private int mRequestedClients = CLIENT_NONE;
	/** The bitfield of Google Play client constants representing the currently connected clients. Bits are flipped on as their corresponding client connects. */
	private int mConnectedClients = CLIENT_NONE;
	/** The client currently being connected. */
	private int mClientCurrentlyConnecting = CLIENT_NONE;

	/** Flag recording whether Initialize has yet been called. */
	private boolean mInitialized = false;
	/** Flag recording whether login has been requested and not since logged out. */
	private boolean mAutoLogin = false;
	/** Flag recording whether the client is connecting. */
	private boolean mConnecting = false;
	/** Flag recording whether the client is connected. */
	private boolean mConnected = false;

	/** The result of the last failed connection attempt, shared by all clients. */
	private ConnectionResult mConnectionResult = null;
	/** Progress dialog displayed to the user while waiting for sign in or sign out. */
	ProgressDialog mProgressDialog = null;

	/** The pending asynchronous loads. */
	List<GPSLoader> mGPSLoaders = new ArrayList<GPSLoader>();
	/** UE3 to GPS achievements id mapping table. */
	private Map<Integer, String> mAchievementIdUE3ToGPSMap = new TreeMap<Integer, String>();
	/** GPS to UE3 achievements id mapping table. */
	private Map<String, Integer> mAchievementIdGPSToUE3Map = new HashMap<String, Integer>();
	/** UE3 to GPS leaderboards id mapping table. */
	private Map<Integer, String> mLeaderboardIdUE3ToGPSMap = new TreeMap<Integer, String>();
	/** GPS to UE3 leaderboards id mapping table. */
	private Map<String, Integer> mLeaderboardIdGPSToUE3Map = new HashMap<String, Integer>();
	
    // Google API client object for games services.
	private GoogleApiClient mGamesClient = null;
	// Reference to our game specific implementation of the DriveClient class.
	private DriveClient mDriveClient = null;
	String mAccountName = null;

	static final String AccountNameSaveSlot = "GoogleAccountNameSlot";
	public SharedPreferences Cachedachievements;
	public static final String APP_PREFERENCES = "CachedAchievements";

	/**
	 * Class embedding and managing a connection to the drive cloud storage API. The connection state for this class is independent of the connection state of the game clients
	 * so receiving a notification of connection from the drive client does not guarantee that the game client is also connected. 
	 */
	private class DriveClient {

		// drive API members
		/** Activity the drive client was instantiated on. */
		Activity mActivity = null;
		/** Account credential used to authorize the drive requests. */
		GoogleAccountCredential mAccount = null;
		/** Drive instance used to marshal requests to the underlying Drive API client. */
		Drive mDrive = null;
		/** Flag recording whether the drive API is currently connected. */
		boolean mConnected = false;
		/** Flag recording whether authentication is current under way. */
		boolean mAuthenticating = false;
		/** Metadata downloaded describing the current user. Null if not yet authenticated. */
		About mAbout = null;
		
		/** 
		 * Creates a new instance of the DriveClient from within the given Activity.
		 * @param activity Activity in which the drive client is created.
		 */
		public DriveClient(final Activity activity) {
			mActivity = activity;
			// Limited to the app data folder scope. The account is selected later in connect.
			mAccount = GoogleAccountCredential.usingOAuth2( mActivity, DriveScopes.DRIVE_APPDATA );
		}
		
		/**
		 * Authenticates by fetching the drive about information on a background thread.
		 */
		private void authenticate() {
			//execute asynchronously. needs to be done off the main thread.
			if (!mAuthenticating) {
				mAuthenticating = true;
				new Thread(new Runnable() {
					public void run() {
						try {							
							// A network call, so it has to run off the main thread. Every outcome
							// is posted back to the UI thread before state is changed.
							mAbout = mDrive.about().get().execute();
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - authentication successful, about: " + mAbout);
							mActivity.runOnUiThread(new Runnable () {
								public void run() {
									mAuthenticating = false;
									mConnected = true;
									onConnected(null);
								}
							});
						}
						catch (UserRecoverableAuthIOException e) {
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - recoverable exception trying to authenticate: " + e);
							// The intent asks the user to grant access. Its result comes back as
							// RC_AUTHORIZATION in onActivityResult.
							final Intent intent = e.getIntent();
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									mAuthenticating = false;
									mActivity.startActivityForResult(intent, RC_AUTHORIZATION);
								}
							});
						}
						catch (final Exception e) {
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::authenticate - fatal exception trying to authenticate: " + e);
							e.printStackTrace();
							mActivity.runOnUiThread(new Runnable () {
								public void run() {
									mAuthenticating = false;
									GiveUp();
								}
							});
						}
					}
				}).start();
			}
		}

		/** 
		 * Connects the drive client and fires the appropriate callbacks to complete connection.
		 */
		public void connect() {
			if (null == mDrive) {
				// Prefers the Games client's account, so the user is not asked to pick one again.
				if(mGamesClient.isConnected()) {
					Logger.LogOut("BWF: DriveClient isConnected: Account name: " + mAccountName);
					mAccountName = Games.getCurrentAccountName(mGamesClient);
				}
				
				if(mAccountName == null) {
					// let the user pick an account, the result arrives in onActivityResult
					mActivity.startActivityForResult(mAccount.newChooseAccountIntent(), RC_ACCOUNT);
				} else {
					// populate the drive object with the known account and authenticate using that.
					mAccount.setSelectedAccountName(mAccountName);
					// Built only once per connection. disconnect sets it back to null, so the next
					// connect picks the account again.
					mDrive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), mAccount).build();
					authenticate();
				
				}
				Logger.LogOut("BWF: DriveClient: Account name: " + mAccountName);
			}
			else if ( !mConnected ) {
				// The Drive object exists but authentication failed or needed user consent, so
				// only the about request is retried.
				authenticate();
			}
		}

		/**
		 * Disconnects the drive client and fires the appropriate callbacks to complete disconnection.
		 */
		public void disconnect() {
			mConnected = false;
			mDrive = null;
			onDisconnected();
		}
		
		/**
		 * Accessor returning whether the drive client is currently connected.
		 * @return True if the drive client is connected, otherwise false.
		 */
		public boolean isConnected() {
			return mConnected;
		}
		
		/**
		 * Create a file in the application's appdata folder.
		 */
		public void createFile(final int FileIndex, final String FileName, final byte[] FileData, final GPSLoader loader) {
			new Thread(new Runnable() {
				public void run() {
					try {						
						File body = new File();
						body.setTitle(FileName);
						body.setDescription("");
						body.setMimeType("application/bin");
						// Placing the file under the special "appdata" parent keeps it in the
						// hidden application data folder that DRIVE_APPDATA allows.
						body.setParents(Arrays.asList(new ParentReference().setId("appdata")));
						
						ByteArrayContent contents = new ByteArrayContent("application/bin", FileData);

						File result = mDrive.files().insert(body, contents).execute();
						
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file created successfully index(" + FileIndex + ") name(" + FileName + ") id(" + result.getId() + ")");
						UE3JavaApp.NativeCallback_GPSOnCreateFile(FileIndex, result.getId());
					} catch (Exception e) {
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::createFile - file index(" + FileIndex + ") name(" + FileName + ") creation failed: " + e);
						// On failure the native side gets an empty file id in place of one from
						// the server.
						UE3JavaApp.NativeCallback_GPSOnCreateFile(FileIndex, "");
					}
					Complete(loader);
					
				}
			}).start();
		}
		
		/**
		 * Read a File using Id.
		 */
		public void readFile(final int FileIndex, final String FileId, final GPSLoader loader) {
			new Thread(new Runnable() {
				public void run() {
					try {
						File file = mDrive.files().get(FileId).execute();

						GenericUrl downloadUrl = new GenericUrl(file.getDownloadUrl());
						InputStream content = mDrive.getRequestFactory().buildGetRequest(downloadUrl).execute().getContent();

						// The download is copied in 1 KB chunks until read returns -1 at end of
						// stream. A 2500 byte file takes three reads: 1024, 1024 and 452.
						byte[] buffer = new byte[1024];
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						try {
							while (true) {
								int count = content.read(buffer, 0, buffer.length);
								if (count == -1) {
									break;
								}
								outputStream.write(buffer, 0, count);
							}
						} finally {
							content.close();
						}
						outputStream.flush();
							
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file successfully read index(" + FileIndex + ") id(" + FileId + ") size(" + outputStream.size() + ")");
						UE3JavaApp.NativeCallback_GPSOnReadFile(FileIndex, FileId, outputStream.toByteArray());
					} catch (Exception e) {
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::readFile - file index(" + FileIndex + ") id(" + FileId + ") read failed: " + e);
						// A null data array tells the native side that the read failed. Cancel
						// reports it the same way.
						UE3JavaApp.NativeCallback_GPSOnReadFile(FileIndex, FileId, null);
					}
					Complete(loader);
				}
			}).start();
		}

		/**
		 * Write a File using Id.
		 */
		public void writeFile(final int FileIndex, final String FileId, final byte[] FileData, final GPSLoader loader) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// The current metadata is fetched and sent back unchanged, so only the
						// content is replaced and title and parents stay the same.
						File body = mDrive.files().get(FileId).execute();
						
						ByteArrayContent contents = new ByteArrayContent("application/bin", FileData);

						File result = mDrive.files().update(FileId, body, contents).execute();
						
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file write successful index(" + FileIndex + ") name(" + result.getTitle() + ") id(" + FileId + ")");
						UE3JavaApp.NativeCallback_GPSOnWriteFile(FileIndex, FileId);
					} catch (Exception e) {
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::writeFile - file index(" + FileIndex + ") id(" + FileId + ") write failed: " + e);
						UE3JavaApp.NativeCallback_GPSOnWriteFile(FileIndex, "");
					}
					Complete(loader);
				}
			}).start();
		}
		
		/**
		 * List the files in the appdata folder.
		 */
		public void listFiles(final GPSLoader loader) {
			new Thread(new Runnable() {
				public void run() {
					try {
						List<File> result = new ArrayList<File>();
						Drive.Files.List request = mDrive.files().list();
						// Only files in the app data folder are listed.
						request.setQ("'appdata' in parents");
						// The loop follows page tokens until the server returns none or an empty
						// one, so every page is collected before the native side is called.
						do {
							FileList files = request.execute();
							result.addAll(files.getItems());
							request.setPageToken(files.getNextPageToken());
						} while (null != request.getPageToken() && request.getPageToken().length() > 0);
						
						String[] fileIds = new String[result.size()];
						String[] fileNames = new String[result.size()];
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - files queried:");
						for (int i = 0; i < fileIds.length; ++i) {
							File curfile = result.get(i);
							fileIds[i] = curfile.getId();
							// This is the original file name, not the title that createFile set.
							fileNames[i] = curfile.getOriginalFilename();
							
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - File: " + curfile);
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileId: " + fileIds[i]);
							Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - FileName: " + fileNames[i]);
						}

						UE3JavaApp.NativeCallback_GPSOnListFiles(fileIds, fileNames);
					} catch (Exception e) {
						Logger.LogOut("UE3JavaGooglePlayServices::DriveClient::listFiles - fatal exception trying to list files: " + e);
						// Null arrays mean the listing failed. Cancel reports it the same way.
						UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);
					}
					Complete(loader);
				}
			}).start();
		}

		/** Takes a finished loader off the pending list on the UI thread, where OnLoadComplete runs. */
		private void Complete(final GPSLoader loader) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					OnLoadComplete(loader);
				}
			});
		}
	}

	private class GPSLoaderAchievements implements GPSLoader {
		/** Games client instance used to marshal requests to the underlying games client. */
		private GoogleApiClient mGamesClient = null;
	
		public GPSLoaderAchievements(GoogleApiClient gamesClient) {
			mGamesClient = gamesClient;
		}
	
		@Override
		public void Cancel() {
			// All-null arrays are the "no result" signal for both cancellation and failure.
			UE3JavaApp.NativeCallback_GPSOnAchievementsRead(null, null, null, null, null);
		}
	
		@Override
		public void Load() {
			final GPSLoaderAchievements instance = this;
			Games.Achievements.load(mGamesClient, /* forceReload: */ false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				@Override
				public void onResult(final Achievements.LoadAchievementsResult result) {
					if (null == result) {
						Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - FAILED: result is null");
					}
					else {
						AchievementBuffer AchievementBuf = result.getAchievements();
						// An empty buffer is reported to the native side as a failure, the same as
						// a cancel.
						if (AchievementBuf.getCount() > 0) {
							Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - SUCCESS");
							int count = AchievementBuf.getCount();
							int[] ids = new int[count];
							String[] names = new String[count];
							String[] desc = new String[count];
							boolean[] unlocked = new boolean[count];
							boolean[] hidden = new boolean[count];
							Achievement achievement = null;
							for (int i = 0; i < count; ++i) {
								achievement = AchievementBuf.get(i);
								Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - Achievement" + i + ": " + achievement + ", bUnlocked" + (achievement.getState() == Achievement.STATE_UNLOCKED));
								// convert ids for local id consumption
								ids[i] = ConvertIdGPSToUE3(achievement.getAchievementId(), mAchievementIdGPSToUE3Map);
								names[i] = achievement.getName();
								desc[i] = achievement.getDescription();
								unlocked[i] = achievement.getState() == Achievement.STATE_UNLOCKED;
								hidden[i] = achievement.getState() == Achievement.STATE_HIDDEN;

								// Unlock achievements that the user managed to unlock, but failed to report to the server (was offline at that times, etc...) 
								// Note: We set unlocked achievements to NOT in the cache so the flag is valid even if the unlock occurs on another platform
								if (achievement.getState() == Achievement.STATE_UNLOCKED) {
									if (Cachedachievements != null) {
										SharedPreferences.Editor editor = Cachedachievements.edit();
										// The pending-unlock flag is cleared once the server shows
										// the achievement unlocked, including unlocks made on
										// another device.
										editor.putBoolean(achievement.getAchievementId(), false );
										editor.apply();
									}
								}
							
								// Try to report the unlock
								if (Cachedachievements.getBoolean(achievement.getAchievementId(), false ) ) {
									Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded: try to unlock offline achievement");
									UnlockAchievement(ConvertIdGPSToUE3(achievement.getAchievementId(), mAchievementIdGPSToUE3Map), 1.0f);
								}
							}

							Logger.LogOut("BWF: UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded" + ids.length);
							UE3JavaApp.NativeCallback_GPSOnAchievementsRead(ids, names, desc, unlocked, hidden);
						}
						else {
							Logger.LogOut("UE3JavaGooglePlayServices::GPSLoaderAchievements::onAchievementsLoaded - FAILURE");
							UE3JavaApp.NativeCallback_GPSOnAchievementsRead(null, null, null, null, null);
						}
						AchievementBuf.release();
						// Removes the loader from the pending list so a later sign-in does not run
						// it again.
						PlayServicesSupport.OnLoadComplete(instance);
					}
				}
			});
		}
	}

	private class GPSLoaderListFiles implements GPSLoader {
		private DriveClient mDriveClient = null;
	
		public GPSLoaderListFiles(final DriveClient driveClient) {
			mDriveClient = driveClient;
		}
	
		@Override
		public void Cancel() {
			UE3JavaApp.NativeCallback_GPSOnListFiles(null, null);
		}
	
		@Override
		public void Load() {
			mDriveClient.listFiles(this);
		}
	}

	private class GPSLoaderReadFile implements GPSLoader {
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileId = null;
		
		public GPSLoaderReadFile(final DriveClient driveClient, final int fileIndex, final String fileId) {
			mDriveClient = driveClient;
			mFileIndex = fileIndex;
			mFileId = fileId;
		}
		
		@Override
		public void Cancel() {
			UE3JavaApp.NativeCallback_GPSOnReadFile(mFileIndex, mFileId, null);
		}

		@Override
		public void Load() {
			mDriveClient.readFile(mFileIndex, mFileId, this);
		}
	}

	private class GPSLoaderCreateFile implements GPSLoader {
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileName = null;
		private byte[] mFileData = null;
		
		public GPSLoaderCreateFile(final DriveClient driveClient, final int fileIndex, final String fileName, final byte[] fileData) {
			mDriveClient = driveClient;
			mFileIndex = fileIndex;
			mFileName = fileName;
			mFileData = fileData;
		}
		
		@Override
		public void Cancel() {
			UE3JavaApp.NativeCallback_GPSOnCreateFile(mFileIndex, null);
		}

		@Override
		public void Load() {
			mDriveClient.createFile(mFileIndex, mFileName, mFileData, this);
		}
	}

	private class GPSLoaderWriteFile implements GPSLoader {
		private DriveClient mDriveClient = null;
		private int mFileIndex = -1;
		private String mFileId = null;
		private byte[] mFileData = null;
		
		public GPSLoaderWriteFile(final DriveClient driveClient, final int fileIndex, final String fileId, final byte[] fileData) {
			mDriveClient = driveClient;
			mFileIndex = fileIndex;
			mFileId = fileId;
			mFileData = fileData;
		}
		
		@Override
		public void Cancel() {
			UE3JavaApp.NativeCallback_GPSOnWriteFile(mFileIndex, null);
		}

		@Override
		public void Load() {
			mDriveClient.writeFile(mFileIndex, mFileId, mFileData, this);
		}
	}
}
