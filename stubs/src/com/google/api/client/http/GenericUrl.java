// Stand-in for the Google HTTP client's GenericUrl.
package com.google.api.client.http;

public class GenericUrl
{
	private final String mUrl;

	public GenericUrl(String encodedUrl)
	{
		mUrl = encodedUrl;
	}

	public String build()
	{
		return mUrl;
	}
}
