// Stand-in for the Google API client's UserRecoverableAuthIOException: access the user can grant
// through the intent it carries.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException
{
	private final Intent mIntent;

	public UserRecoverableAuthIOException(String message, Intent intent)
	{
		super(message);
		mIntent = intent;
	}

	public Intent getIntent()
	{
		return mIntent;
	}
}
