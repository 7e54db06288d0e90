package com.fenvera.ue3game;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Handles notifications sent to the player while the application is not running */
public class UE3JavaAppNotifications 
{
	// Application context needed for scheduling/canceling notifications
	private static Context mApplicationContext;
	
	// Main activity of the app. Needed for displaying the actual notification
	private static Context mActivityContext;
	
	// Singleton instance
	public static UE3JavaAppNotifications AppNotification;
	
	// Name of the broadcast receiver 
	public static String BroadcastReceiverName = NotificationsReceiver.class.getName(); 
	
	// Name of the action that handles displaying the notification
	public static String MessageSchedulerAction = "com.fenvera.ue3game.NOTIFY";
	
	// Request codes of the alarms scheduled while the app runs, so that they can be cancelled
	private static List<Integer> ScheduledRequestIds = new ArrayList<Integer>();
	
	/**
	 * Sets up a timed notification event using the AlarmManager 
	 * @param Delay how much time from the current one to elapse before the app receives the notification
	 * @param Title The notification's title (shown in the status bar and in the notification drawer)
	 * @param Message The notification's message (shown under the title in the notification drawer)
	 */
	public static void ScheduleNotification(Context InContext, int NotificationId, String Title, String Message, String[] Info, int Delay)
	{		
		//Set the date
		Calendar calendar = Calendar.getInstance();
		// Delay is in seconds from now. For example, Delay 3600 fires one hour later.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, Delay);
		
		//Set up pending and alarm intents
		AlarmManager alarmManager = (AlarmManager) InContext.getSystemService(Context.ALARM_SERVICE);
		// The current time in milliseconds, cut down to an int, gives each alarm its own request
		// code, so its extras are not overwritten. Two calls in the same millisecond share a code,
		// and the later extras replace the earlier ones.
		int RequestId = (int) System.currentTimeMillis();
		
		//Set up the schedule
		try
		{
			// The receiver is looked up by name. A ClassNotFoundException lands in the catch below
			// and is only logged. CancelAllNotifications uses NotificationsReceiver.class
			// directly, so the two match only while this name refers to that class.
			Intent messageIntent = new Intent(InContext, Class.forName(BroadcastReceiverName));
			messageIntent.setAction(MessageSchedulerAction);
			
			//Get the notification info and attach the notification action to the PendingIntent
			Bundle extras = new Bundle();
			extras.putString("Title", Title);
			extras.putString("Message", Message);
			extras.putStringArray("KeysAndParams", Info);
			
			// The bundle keys are read back in onReceive and must stay in sync with it.
			messageIntent.putExtra("NotificationInfo", extras);
			// With FLAG_UPDATE_CURRENT, a pending intent that already uses this request code keeps
			// its identity but takes the new extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(InContext, RequestId, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			//Schedule the notification
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			// Only alarms that were set are recorded. The list is static and in memory, so alarms
			// from an earlier process are not in it and CancelAllNotifications cannot reach them.
			ScheduledRequestIds.add(RequestId);
		}
		catch (Exception e)
		{
			Logger.ReportException("Error occurred while scheduling notification. ", e);
		}
	}
	
	/**
	 * It is public and static so the system can create it without an outer instance when the
	 * broadcast arrives.
	 */
	public static class NotificationsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context InContext, Intent InIntent) 
		{
			UE3JavaAppNotifications.onReceive(InContext, InIntent);
		}
	}
	
	// Event handler called by the broadcast receiver when it receives a message from the AlarmManager
	public static void onReceive(Context InContext, Intent InIntent)
	{ 
		// Broadcasts with any other action are ignored.
		if (InIntent.getAction().equals(MessageSchedulerAction))
		{
			// Extract the notification info we stuffed in the message intent
			Bundle extras = InIntent.getBundleExtra("NotificationInfo");
			
			//Set up notification manager
			NotificationManager notificationManager = (NotificationManager)InContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			
			//Set up an activity that will be started when the user taps the notification
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(InContext)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(extras.getString("Title"))
				.setContentText(extras.getString("Message"));
			
			//Create a notification intent
			Intent resultIntent = new Intent(InContext, UE3JavaApp.class);
			
			//Save the notification info to the intent
			resultIntent.putExtra("NotificationLaunch", extras);
			
			// The back stack declared for UE3JavaApp is rebuilt, so back navigation from the
			// launched activity follows that parent chain.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(InContext);
			 
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(UE3JavaApp.class);
			 
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// The notification's id is also the request code, so each one keeps its own extras
			int NotificationId = (int) System.currentTimeMillis();
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NotificationId, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.setContentIntent(resultPendingIntent);
			
			//Remove notification after launching the activity
			notificationBuilder.setAutoCancel(true);
			
			//Display notification
			notificationManager.notify(NotificationId, notificationBuilder.build());
		}
	}
	
    /**
     * Cancels all scheduled user notifications
     */
    public void CancelAllNotifications()
    {
    	//Create a pending intent matching each scheduled alarm
    	Intent intent = new Intent(mApplicationContext, NotificationsReceiver.class).setAction(MessageSchedulerAction);
    	// Pending intents match on component and action but not on extras. This bare intent, with
    	// the same request code, therefore finds each scheduled alarm.
    	for (int RequestId : ScheduledRequestIds)
    	{
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplicationContext, RequestId,  intent, 0);
    		((AlarmManager)mApplicationContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    	}
    	// The ids are cleared even though cancel reports nothing back.
    	ScheduledRequestIds.clear();
    }
    
    /**
     * This must run before CancelAllNotifications, which uses the static application context.
     * ScheduleNotification takes its own context and does not depend on it.
     */
    public void Init(Context InApplicationContext, Context InActivityContext)
    {
    	mApplicationContext = InApplicationContext;
    	mActivityContext = InActivityContext;
    }
}
