package com.fenvera.ue3game;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The session callback sets FacebookSupport.mAuthorized rather than this instance's field, so
 * FacebookSupport must refer to the instance that is in use.
 */
public class UE3JavaFacebook
{
	// Reference to the game activity
	private UE3JavaApp mGameActivity = null;
	
	// Facebook support singleton
	public static UE3JavaFacebook FacebookSupport;

	// The session status callback
	private SessionStatusCallback mStatusCallback = null;
	
	// Whether facebook access is authorized
	private boolean mAuthorized = false;

	//Init needs to be called before trying to use any of the Facebook functionality
	public void Init(UE3JavaApp InGameActivity)
	{
		mGameActivity = InGameActivity; 
	}
	
	//Logs into and authorizes use of the App ID
	public void Authorize(String InAppID)
	{
		Session session = null;
		
		//Create a new session with InAppID
		try
		{
			Session.Builder builder = new Session.Builder(mGameActivity.getApplicationContext());

			//Build the session and set it to the AppID key
			session = builder.setApplicationId(InAppID).build();
			// The session is made active before it opens, because every later method works through
			// getActiveSession.
			Session.setActiveSession(session);
		}
		catch (Exception e)
		{
			Logger.ReportException("Error occurred: ", e);
		}

		// One callback object is kept across calls, so addCallback and removeCallback in
		// OnAppStart and OnAppStop refer to the same object.
		if (mStatusCallback == null)
		{
			mStatusCallback = new SessionStatusCallback();
		}

		// Open the new session for reading, or reopen the active session if it was already opened or closed
		try
		{
			if (session.isOpened() || session.isClosed())
				Session.openActiveSession(mGameActivity, true, mStatusCallback);
			else
				session.openForRead(new Session.OpenRequest(mGameActivity).setCallback(mStatusCallback));
		}
		catch (Exception e)
		{
			Logger.ReportException("Error occurred: ", e);
		}
	}
	
	//Returns whether we are authorized to access Facebook
	public boolean IsAuthorized()
	{
		return mAuthorized;
	}
	
	// Activity callbacks
	public void OnAppActivityResult(int Request, int Result, Intent Data)
	{
		// The result is forwarded so the login or permission screen can complete the session.
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().onActivityResult(mGameActivity, Request, Result, Data);
		}
	}

	public void OnAppCreate(Bundle savedInstanceState)
	{

	}

	public void OnAppSaveInstanceState(Bundle outState)
	{

	}

	public void OnAppStart()
	{
		// Add this to the list of status updates handler
		if (Session.getActiveSession() != null && mStatusCallback != null)
			Session.getActiveSession().addCallback(mStatusCallback);
	}

	public void OnAppStop()
	{
		// Remove this to the list of status updates handler
		if (Session.getActiveSession() != null && mStatusCallback != null)
			Session.getActiveSession().removeCallback(mStatusCallback);
	}

	public void Disconnect()
	{
		// The flag drops even when there is no active session to close.
		mAuthorized = false;
		//Close and clear the active session
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}
	
	public void OpenDialog(String Action, String[] KeysAndValues)
	{
		final Bundle params = new Bundle();

		// Fill in a bundle we'll end up passing to the Facebook Dialog
		for (int i = 0; i < KeysAndValues.length - 1; i += 2)
		{
			params.putString(KeysAndValues[i], KeysAndValues[i + 1]);
		}
		 
		Session session = Session.getActiveSession();

		// Without an open session nothing is shown, and no dialog callback fires.
		if (session != null && session.isOpened())
		{
			try
			{
				mGameActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						WebDialog dialog = (new WebDialog.FeedDialogBuilder(mGameActivity, Session
								.getActiveSession(), params))
								.setOnCompleteListener(new WebDialog.OnCompleteListener()
								{

									@Override
									public void onComplete(Bundle values, FacebookException error)
									{
										// Any non-null error reports false, and the returned
										// values are not passed on.
										if (error != null)
										{
											UE3JavaApp.NativeCallback_FBDialogComplete(false);
										}
										else
										{
											UE3JavaApp.NativeCallback_FBDialogComplete(true);
										}
									}

								}).build();

						dialog.show();
					}
				});
			}
			catch (Exception e)
			{
				Logger.ReportException("Error occurred: ", e);
			}
		}		
	}

	public void SendGraphRequest(String InGraphPath)
	{
		Request.executeGraphPathRequestAsync(Session.getActiveSession(), InGraphPath, new Request.Callback()
		{
	          @Override  
	          public void onCompleted(Response response)
	          {
	        	  //Get the error object from the response
	        	  if (response.getError() == null)
	        	  {
	        		  // On success the graph object's JSON text is passed. On failure an empty
	        		  // string is passed with false.
	        		  UE3JavaApp.NativeCallback_FBGraphResponse(response.getGraphObject().getInnerJSONObject().toString(), true);
	        	  }
	        	  else
	        	  {
	        		  UE3JavaApp.NativeCallback_FBGraphResponse("", false);
	        	  }
	          }                
	      }); 
	}
    
    protected class SessionStatusCallback implements Session.StatusCallback
    {
		/**
		 * When the session opens without publish_actions, the code asks for it and stops there.
		 * The grant arrives later as OPENED_TOKEN_UPDATED, calls back here, and then the user is
		 * fetched.
		 */
		public void call(Session session, SessionState state, Exception exception)
		{
            if (session == null) 
            {
                if (exception != null) 
                {
                	Logger.ReportException("Error occurred: ", exception);
                }
            } 
            else  
            {           	       	
            	if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) 
                {                                   	
            		// Get the user's data: Id and Name
 						final String token = session.getAccessToken();
						
						//Check for publish permission
            			if (!session.getPermissions().contains("publish_actions"))
            			{
            				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mGameActivity,
            						Arrays.asList("publish_actions")));
            			}
            			else
            			{
	            			// User data is fetched only once publish_actions has been granted.
	            			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
	                              
	                              @Override
	                              public void onCompleted(GraphUser user, Response response) 
	                              {                
	                            	  if (user != null)
	                            	  {
		                            	  final String id = user.getId();
		                                  final String name = user.getName(); 
		                                 
		                                  
		                                 //Save this info to the C++ code and exit
		                                 FacebookSupport.mAuthorized = true;
		                                 // The native callbacks run on the UI thread. User info is
		                                 // saved before authorization is signalled done.
		                                 mGameActivity.runOnUiThread(new Runnable()
		                                 {
		                                     public void run()
		                                     {
		                                    	 UE3JavaApp.NativeCallback_FBSaveUserInfo(id, name, token);
		                                     	 UE3JavaApp.NativeCallback_FBAuthorizationDone();
		                                     }
		                                 });
	                            	  }
	                            	  else
	                            	  {
	                            		  // The friends query below runs whether or not the user
	                            		  // was returned.
	                            		  FacebookSupport.mAuthorized = false;
	                            	  }
	                            	  
	                            	  //  Retrieved the user supported info!  
	                            	  //Now query for the list of friends 
	                	              mGameActivity.runOnUiThread(new Runnable()
	                	              {
	                	                  public void run()
	                	                  {
	                	                	  // This uses the active session, not the session
	                	                	  // passed to call.
	                	                	  Request.executeMyFriendsRequestAsync(Session.getActiveSession(),  
	                	                			  new Request.GraphUserListCallback(){
	    	    									@Override
	    	    									public void onCompleted(List<GraphUser> users, Response response)
	    	    									{
	    	    										// When the request fails, nothing is reported to the
	    	    										// native side.
	    	    										if (response.getError() == null && users != null)
	    	    										{
	    	    											// The two arrays are parallel, so index i holds the
	    	    											// same friend in both.
	    	    											final String[] friends_names = new String[users.size()];
	    	    											final String[] friends_ids = new String[users.size()];

	    	    											for (int i = 0; i < users.size(); i++)
	    	    											{
	    	    												friends_names[i] = users.get(i).getName();
	    	    												friends_ids[i] = users.get(i).getId();
	    	    											}
	    	    										
	    	    											//Save this info to the C++ code
	    	    											mGameActivity.runOnUiThread(new Runnable()
	    	    											{
	    	    												public void run()
	    	    												{
	    	    													UE3JavaApp.NativeCallback_FBSaveFriendsList(friends_ids, friends_names);
	    	    												}
	    	    												});
	    	    										}
	    	    									}
	                	                		  
	                	                	  });
	                	                  }
	                	              });
	                            }
	                        });
            			}
                    }
            }
		}
    }
}
