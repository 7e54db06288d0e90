/*
 * Connects push-notification registration and delivery with native game code.
 * RegisterForPushNotifications chooses ADM or GCM from the device manufacturer and stores the
 * chosen helper in shared static state. It then calls the helper's init and preRegistration, and
 * the helper reports the device token through NativeCallback_RemoteNotificationsRegistrationDone.
 * Init must run first, because both helpers read mActivityContext. OnMessageReceived either posts
 * a system notification or passes the message extras to native code as parallel key and value
 * arrays.
 */
package com.fenvera.ue3game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UE3JavaRemoteNotifications
{
	/**
	 * The single instance used for registration; RegisterForPushNotifications is an instance
	 * method because GCMHelper and ADMHelper are inner classes that need an enclosing instance.
	 */
	public static UE3JavaRemoteNotifications Instance = new UE3JavaRemoteNotifications();
	private static String ServerURL = "";
	/**
	 * Set only on the GCM path, and read by the background gcm.register call in
	 * GCMHelper.preRegistration.
	 */
	private static String SenderID = "";
	private static String DeviceToken;
	private static Context mApplicationContext;
	private static Context mActivityContext;
	private static AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Null until RegisterForPushNotifications assigns a helper, and it stays null if the ADM class
	 * cannot be loaded.
	 */
	private static RemoteMessagingInterface mRegistrationHelper = null;

	/**
	 * Must be called before RegisterForPushNotifications, since both helpers build their services
	 * and preferences from mActivityContext.
	 */
	public static void Init(Context appContext, Context actContext) {
		mApplicationContext = appContext;
		mActivityContext = actContext;
	}

	/**
	 * Returns "" while no helper exists. With GCM, it also returns "" when the cached token is
	 * missing, was saved under another app version, or has passed its expiry time.
	 */
	public static String GetPushNotificationsToken(){
		String retToken = "";
		if (mRegistrationHelper != null){
			retToken = mRegistrationHelper.getPushNotificationsToken();
		}

		return retToken;
	}

    /**
     * Returns false on any device whose manufacturer lowercases to "amazon", whatever is on the
     * classpath; on other devices it returns true only if the GCM class can be loaded by name.
     */
    public static boolean IsGCMAvailable()
    {
        boolean IsAmazon = Build.MANUFACTURER.toLowerCase().equals("amazon");
        
        boolean Available = false;
        if( IsAmazon == false )
        {
        	try
        	{
        		Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
        		Available = true;
        	}
        	catch(ClassNotFoundException e )
        	{
        		Available = false;
        	}
        }
        
        return Available;
    }

	/**
	 * Mirrors IsGCMAvailable: only devices whose manufacturer lowercases to "amazon" can return
	 * true, and only when the ADM class loads.
	 */
	public static boolean IsADMAvailable()
	{
		boolean IsAmazon = Build.MANUFACTURER.toLowerCase().equals("amazon");
		boolean Available = false;
		
		if (IsAmazon == true)
		{
			try
			{
				Class.forName("com.amazon.device.messaging.ADM");
				Available = true;

			}
			catch (ClassNotFoundException e)
			{
				Available = false;
			}
		}
		
		return Available;
	}

    
    public static void OnMessageReceived(Context context, Bundle ExtrasBundle, boolean isInForeground)
    {
    	// In the foreground the message is handed to native code; otherwise a system notification is posted.
    	if( !isInForeground )
    	{
    		try
    		{
    			// The copy is the bundle attached to the launch intent under
    			// "PushNotificationLaunch", so the notification's tap carries this message's
    			// extras.
    			Bundle ExtrasBundleCopy = new Bundle(ExtrasBundle);
				NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				// Title and text come from the "Title" and "Message" extras, and each is null when
				// its key is absent.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(ExtrasBundleCopy.getString("Title"))
					.setContentText(ExtrasBundleCopy.getString("Message"));
	    		Intent resultIntent = new Intent(context, UE3JavaApp.class);

	    		resultIntent.putExtra("PushNotificationLaunch", ExtrasBundleCopy);

	    		PendingIntent resultPendingIntent;
	    		// addParentStack builds the back stack from UE3JavaApp's declared parents, so
	    		// pressing back after the notification opens the app follows that chain.
	    		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    		stackBuilder.addParentStack(UE3JavaApp.class);
	    		stackBuilder.addNextIntent(resultIntent);

	    		// The id is the truncated current time, so each message gets its own notification
	    		// instead of replacing the previous one. As the request code it gives each
	    		// notification its own PendingIntent, so a tapped one carries its own message's extras.
	    		int NotificationId = (int) System.currentTimeMillis();
	    		// Under FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code
	    		// keeps its identity but takes the new extras; two messages posted in the same
	    		// millisecond share one id and one notification.
	    		resultPendingIntent = stackBuilder.getPendingIntent(NotificationId, PendingIntent.FLAG_UPDATE_CURRENT);

	    		builder.setContentIntent(resultPendingIntent);
	    		// The notification is removed when the user taps it.
	    		builder.setAutoCancel(true);
	    		notificationManager.notify(NotificationId, builder.build());
    		}
    		catch (Exception e) {
    			// On failure the message is logged and dropped, and no native callback is made for
    			// it.
    			Logger.ReportException("Error processing RemoteMessage. ", e);
    		}
    	}
    	else
    	{
    		// Native code always receives a non-null message, defaulting to "" when the "Message"
    		// extra is missing.
    		String Message = "";
    		if (( ExtrasBundle.getString("Message")) != null){
    			Message = ExtrasBundle.getString("Message");
    		}
    		// keys and values are parallel arrays; values[i] is null for any extra whose value is
    		// not a String.
    		String keys[] = new String[ExtrasBundle.keySet().size()]; 
    		ExtrasBundle.keySet().toArray(keys);
        	String values[] = new String[keys.length];
    		for (int i=0;i<keys.length;i++) {
    			values[i] = ExtrasBundle.getString(keys[i]);
    		}
    		
    		UE3JavaApp.NativeCallback_RemoteNotificationReceived(Message, keys, values);
    	}
    }

	/**
	 * Delegates to whichever helper RegisterForPushNotifications installed.
	 */
	public static boolean Register(Context autoContext, String newDeviceToken) {
		return mRegistrationHelper.register(autoContext, newDeviceToken);
	}

    /**
     * Sends RegisterMessage as the URL of an HTTP GET; the response is ignored, and exceptions are
     * only logged.
     */
    private static void SendRegistrationMessage(String RegisterMessage)
	{
    	try {
    		Logger.LogOut("Sending PN registration message: " + RegisterMessage);
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(RegisterMessage);
			httpclient.execute(httpget);
		} catch (Exception e) {
			Logger.ReportException("Exception occurred registering for push notifications: ", e);
		}
    }

    public void RegisterForPushNotifications(String senderID, String serverURL)
    {
    	ServerURL = serverURL;
        
        // ADM is chosen from the manufacturer alone; if its class is missing, no helper is created
        // on this branch.
        boolean registerADM =  Build.MANUFACTURER.toLowerCase().equals("amazon");

    	if (registerADM == true){
    		Logger.LogOut("PushNotificationHelper::AmazonADM");
			boolean ADMAvailable = false;
			try
			{
				Class.forName("com.amazon.device.messaging.ADM");
				ADMAvailable = true;

			}
			catch (ClassNotFoundException e)
			{
				ADMAvailable = false;
			}

			if (ADMAvailable){
				try {
					mRegistrationHelper = new ADMHelper();
				} catch (Exception e) {
					Logger.LogOut("Error: Could not initialize ADM service");
					Logger.ReportException("Exception: ", e);
				}
			}
    	}
    	else {
			SenderID = senderID;
    		Logger.LogOut("PushNotificationHelper::GoogleGCM");
			try {
				mRegistrationHelper = new GCMHelper();
			} catch (Exception e) {
				Logger.LogOut("Error: Could not initialize GCM service");
				Logger.ReportException("Exception: ", e);
			}
    		
    	}

		// init must precede preRegistration because ADMHelper.init creates the ADM object that
		// preRegistration checks; if no helper exists, the resulting exception is caught and only
		// a message is logged.
		try {
			mRegistrationHelper.init();
			mRegistrationHelper.preRegistration();
		} catch (Exception e) {
			Logger.LogOut("Error occurred while initializing push notifications");
		}
    }
    
    
    /**
     * Contract for each messaging backend: set up once, start or reuse a registration, expose the
     * current token, and record and report a new token.
     */
    protected interface RemoteMessagingInterface {
    	void init();
		void preRegistration();
		String getPushNotificationsToken();
		boolean register(Context context, String deviceToken);
    }
    

    /**
     * Caches the GCM token in shared preferences together with the app versionCode and an expiry
     * time, and requests a new token when the cached one is no longer valid.
     */
    protected class GCMHelper implements RemoteMessagingInterface {

    	public static final String PROPERTY_REG_ID = "GCM_registration_id";
        private static final String PROPERTY_APP_VERSION = "appVersion";
        private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "GCM_onServerExpirationTimeMs";
        
        /**
         * Default lifespan (7 days) of a registration until it is considered
         * expired.
         */
        public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    	/**
    	 * Returns the installed versionCode, or 0 if the package lookup throws.
    	 */
    	private int getAppVersion(Context context) {
    	    try {
    	        PackageInfo packageInfo = context.getPackageManager()
    	                .getPackageInfo(context.getPackageName(), 0);
    	        return packageInfo.versionCode;
    	    } catch (Exception e) {
    			Logger.ReportException("Could not get package name: ", e);
    	    }
    	    return 0;
    	}

		/**
		 * @return Application's {@code SharedPreferences}.
		 */
		private SharedPreferences getGCMPreferences(Context context) {
			// The preferences file is named after UE3JavaApp's simple class name, so it is shared
			// with any other code that opens that same name.
			return context.getSharedPreferences(UE3JavaApp.class.getSimpleName(), Context.MODE_PRIVATE);
		}

		/**
		 * Gets the current registration ID for application on GCM service, if there is one.
		 *

		 * @return registration ID, or empty string if there is no existing
		 *         registration ID.
		 */
		private String getRegistrationId(Context context) {
			final SharedPreferences prefs = getGCMPreferences(context);
			String registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if (registrationId.length() == 0) {
				Logger.LogOut("Registration not found.");
				return "";
			}
			// the stored registration is invalid if the app was updated or it has expired
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion || isRegistrationExpired()) {
				Logger.LogOut("App version changed or registration expired.");
				return "";
			}
			return registrationId;
		}

		/**
		 * Checks if the registration has expired.
		 * 
		 * @return true if the registration has expired.
		 */
		private boolean isRegistrationExpired() {
			final SharedPreferences prefs = getGCMPreferences(UE3JavaRemoteNotifications.mActivityContext);
			// checks if the information is not stale
			long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
			return System.currentTimeMillis() > expirationTime;
		}

    	
		@Override
		public String getPushNotificationsToken() {
			return getRegistrationId(UE3JavaRemoteNotifications.mActivityContext);
		}

        @Override
        public void init() {
            // No init needed for GCM
        }


        /**
         * When no valid token is cached, gcm.register runs on a background AsyncTask because it
         * makes a blocking network call; success goes through register, and failure reports
         * (false, "") to native code; msg stays "", so onPostExecute logs an empty string.
         */
        @Override
        public void preRegistration() {
            String registrationId = getRegistrationId(UE3JavaRemoteNotifications.mActivityContext);
       		if (registrationId == ""){
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String msg = "";
						try {
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UE3JavaRemoteNotifications.mActivityContext);
							String deviceToken = gcm.register(SenderID);
							register(UE3JavaRemoteNotifications.mActivityContext, deviceToken);
						} catch (Exception e) {
							Logger.ReportException("Error :", e);
							UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
						}
						return msg;
					}

					@Override
					protected void onPostExecute(String msg) {
						Logger.LogOut(msg);
					}
				}.execute(null, null, null);
    		}
        }
        

        /**
         * Saves the token, the versionCode and an expiry of now plus 604,800,000 ms, then commits
         * synchronously before it notifies native code; it always returns true.
         */
        @Override
		public boolean register(Context context, String deviceToken) {
			// Store the registration ID and the app versionCode in the application's
			// shared preferences.
			final SharedPreferences prefs = getGCMPreferences(context);
			int appVersion = getAppVersion(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, deviceToken);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

			editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
			editor.commit();
			Logger.LogOut("Saved in prefs");
			UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, deviceToken);
			return true;
		}
    }


    protected class ADMHelper implements RemoteMessagingInterface {
    	
		/**
		 * Null until init succeeds; if the ADM constructor throws, it stays null and
		 * preRegistration does nothing.
		 */
		private ADM mAdm = null;

		@Override
		public String getPushNotificationsToken() {
			// Requires init to have run; ADM can return null here when no registration exists,
			// whereas GCMHelper returns "".
			return mAdm.getRegistrationId();
		}

		@Override
		public void init() {
			if (mAdm == null) {
				Logger.LogOut("ADMHelper::init()");
				try {
					mAdm = new ADM(UE3JavaRemoteNotifications.mActivityContext);
				} catch (Exception e) {
					Logger.ReportException("ADMHelper::init() - ", e);
				}
			}
			Logger.LogOut("ADMHelper::init() done");
		}

		@Override
		public void preRegistration() {
			if (mAdm != null) {
				// Without a registration id, startRegister only begins registration and no native
				// callback is made here; with an existing id, that id is reported at once.
				if (mAdm.getRegistrationId() == null) {
					Logger.LogOut("ADMHelper::preRegistration()");
					mAdm.startRegister();
					Logger.LogOut("ADMHelper::preRegistration() done");
				} else {
					register(UE3JavaRemoteNotifications.mActivityContext, mAdm.getRegistrationId());
				}
			}
		}

		@Override
		public boolean register(Context context, String deviceToken) {
			boolean result = true;
			Logger.LogOut("ADMHelper::register()");
			try {
				UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, deviceToken);
				Logger.LogOut("ADMHelper::register() done");
			} catch (Exception e) {
				Logger.ReportException("ADMHelper::register - ", e);
				UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
				Logger.LogOut("ADMHelper::register() failed");
				result = false;
			}
			return result;
		}
    }
}
