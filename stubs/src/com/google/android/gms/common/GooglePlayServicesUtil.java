// Stand-in for Play Services' GooglePlayServicesUtil: it has no error dialogs of its own, so it
// answers none and callers show their default one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class GooglePlayServicesUtil
{
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener)
	{
		return null;
	}
}
