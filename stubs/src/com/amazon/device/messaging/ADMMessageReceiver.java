// Stand-in for Amazon Device Messaging's receiver: hands each delivered intent to the app's handler
// service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
	private final Class<? extends ADMMessageHandlerBase> mServiceClass;

	public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> serviceClass)
	{
		mServiceClass = serviceClass;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent).setClass(context, mServiceClass));
	}
}
