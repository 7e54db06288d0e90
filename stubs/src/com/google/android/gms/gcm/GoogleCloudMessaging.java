// Stand-in for Google Cloud Messaging; Google's push service is not rebuilt. register answers a
// registration id made for the sender and the app, and fails for an empty sender id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class GoogleCloudMessaging
{
	private final Context mContext;

	private GoogleCloudMessaging(Context context)
	{
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		// Makes a new instance on every call, where GCM hands back one shared instance.
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException
	{
		String senders = String.join(",", senderIds);
		if (senders.isEmpty())
		{
			throw new IOException("INVALID_SENDER");
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((mContext.getPackageName() + ":" + senders).getBytes("UTF-8"));
			return "APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
