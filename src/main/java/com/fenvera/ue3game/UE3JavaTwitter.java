/*
 * Holds Twitter account state and a reference to the game activity for native code. The getters
 * return NumAccounts, UserName and UserID, which nothing in this class changes from zero or empty.
 * AuthorizeAccounts always returns false, Tweet and TweetImage do nothing, and FindTwitterClient
 * returns null.
 */
package com.fenvera.ue3game;

import android.content.Intent;
import android.os.AsyncTask;

public class UE3JavaTwitter
{
    public static UE3JavaTwitter TwitterInstance;

    private UE3JavaApp mGameActivity;
    private String OAuthConsumerKey = "";
    private String OAuthConsumerSecret = "";
    private String OAuthCallbackUrl = "recliner://callback";

    private String UserName = "";
    private String UserID = "";

    // number of twitter accounts logged in from the device.
    private int NumAccounts = 0;
    
    
    /**
     * Stores the activity, and DeInit clears the reference again.
     */
    public void Init( UE3JavaApp AppContext )
    {
    	mGameActivity = AppContext;
    }

    public void DeInit()
    {
    	mGameActivity = null;
    }

    public int GetNumAccounts()
    {
    	return NumAccounts;
    }
    
    public String GetAccountName()
    {
    	return UserName;
    }
    
    public String GetAccountId()
    {
    	return UserID;
    }

    public boolean AuthorizeAccounts( String OAuthToken, String OAuthTokenSecret )
    {
    	return false;
    }

    public void Tweet(String Text)
    {
    }
    
    public void TweetImage( String Text, String ImageFilename)
    {
    }
    
	protected void GetOAuthToken() {
		
	}

	protected class RequestTokenHandler extends AsyncTask<Void, Void, Void> {
		private boolean Status = false;
		private String OAuthToken = "";
		private String OAuthVerifier = "";
		private boolean waitForAuth = true;
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		/**
		 * Runs on the UI thread once doInBackground returns; Status is never changed from false,
		 * so native code is always told that authorization failed.
		 */
		@Override
		protected void onPostExecute(Void v)
		{
			// Report the authorization result to native code
	    	UE3JavaApp.NativeCallback_TwitterAuthDone( Status );
	    	return;
		}
	}
	
	public Intent FindTwitterClient()
	{
		return null;
	    }

}
