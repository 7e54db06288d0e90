// Stand-in for Amazon Device Messaging; Amazon's push service is not rebuilt. Registering makes a
// new registration id, keeps it on the device and delivers it the way the service does: a
// REGISTRATION broadcast to the app's ADMMessageReceiver, which starts its ADMMessageHandlerBase.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM
{
	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private final Context mContext;

	public ADM(Context context)
	{
		mContext = context;
	}

	private SharedPreferences registration()
	{
		return mContext.getSharedPreferences(ADM.class.getName(), Context.MODE_PRIVATE);
	}

	public String getRegistrationId()
	{
		return registration().getString(EXTRA_REGISTRATION_ID, null);
	}

	/**
	 * Never fails, unlike Amazon's service, which can deliver a registration error.
	 */
	public void startRegister()
	{
		String registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
		registration().edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
		mContext.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(mContext.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}
}
