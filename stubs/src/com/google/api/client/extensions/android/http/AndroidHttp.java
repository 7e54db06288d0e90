// Stand-in for the Google HTTP client's AndroidHttp: the in-memory Drive stand-in sends nothing
// over the network, so the transport is a plain token.
package com.google.api.client.extensions.android.http;

public class AndroidHttp
{
	public static Object newCompatibleTransport()
	{
		return new Object();
	}
}
