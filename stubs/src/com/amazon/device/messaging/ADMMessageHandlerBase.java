// Stand-in for Amazon Device Messaging's handler service: dispatches each delivered intent to
// onRegistered, onUnregistered, onRegistrationError or onMessage.
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Tests receive action, then error and unregistered extras, else treats it as registration; each
 * start stops itself, not sticky.
 */
public abstract class ADMMessageHandlerBase extends Service
{
	protected ADMMessageHandlerBase(String className)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (ADM.ACTION_RECEIVE.equals(intent.getAction()))
		{
			onMessage(intent);
		}
		else if (intent.hasExtra(ADM.EXTRA_ERROR))
		{
			onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
		}
		else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED))
		{
			onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
		}
		else
		{
			onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}
