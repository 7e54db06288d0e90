/*
 * Receives Amazon Device Messaging callbacks and hands them to the game's notification code. A new
 * registration id goes to UE3JavaRemoteNotifications.Register. A registration error tells native
 * code that registration finished without success and with an empty id. An incoming message is
 * forwarded with its extras and a flag saying whether the game's package owns the topmost task.
 * ADMReceiver is the broadcast receiver that ties message deliveries to this service class.
 */
package com.fenvera.ue3game;

import android.app.ActivityManager;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.List;

public class UE3JavaADMService extends ADMMessageHandlerBase
{
  public UE3JavaADMService()
  {
    // The handler's name defaults to this class's fully qualified name.
    super(UE3JavaADMService.class.getName());
  }
  
  public UE3JavaADMService(String className)
  {
      super(className);
  }
  
public static class ADMReceiver extends ADMMessageReceiver {

    public ADMReceiver() {
        super(UE3JavaADMService.class);
    }
}

  @Override
  protected void onRegistered(String newRegistrationId)
  {
	  Logger.LogOut("ADMService::onRegistered - " + newRegistrationId);
	  UE3JavaRemoteNotifications.Register(getApplicationContext(), newRegistrationId);
  }

  @Override
  protected void onUnregistered(String registrationId)
  {
	Logger.LogOut("ADMService::onUnregistered - " + registrationId);
  }

  @Override
  protected void onRegistrationError(String error)
  {
	Logger.LogOut("ADMService::onRegisteredError - " + error);
	  UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
  }

  @Override
  protected void onMessage(Intent intent)
  {
	Logger.LogOut("ADMService::Message");
	boolean appIsRunning=false;
	
	// Find out if the game is running
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // getRunningTasks(1) returns at most the single topmost task; none means the game is not in front.
    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1); 
    // Package names are compared case-insensitively, and an empty task list leaves appIsRunning
    // false.
    if( !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(getPackageName()) )
    {
    	appIsRunning = true;
    }
    
	UE3JavaRemoteNotifications.OnMessageReceived(getApplicationContext(), intent.getExtras(), appIsRunning);
  }
}
