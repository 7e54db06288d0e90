// Stand-in for Play Services' ConnectionResult: why a connection failed and, if it can be resolved,
// the activity that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a plain Intent with startActivityForResult, where Play Services starts a PendingIntent
 * and can throw SendIntentException.
 */
public class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mStatusCode;
	private final Intent mResolution;

	public ConnectionResult(int statusCode, Intent resolution)
	{
		mStatusCode = statusCode;
		mResolution = resolution;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(mResolution, requestCode);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
	}
}
